package com.lannevan.core.shell.datasource.auth;

public class TokenAuthenticator extends Authenticator {
}
