package com.lannevan.core.shell.datasource.auth;

public abstract class Authenticator {
}
