package com.lannevan.core.shell.datasource.auth;

public class KeyAuthenticator extends Authenticator {
}
