package com.lannevan.core.shell.datasource.auth;

public class PasswordAuthenticator extends Authenticator {
}
