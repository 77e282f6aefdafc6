package com.lannevan.core.shell.datasource.auth;

/** Login with the keys that an SSH agent holds (a key token or smart card behind ssh-agent or Pageant). */
public class TokenAuthenticator extends Authenticator {

    private static final long serialVersionUID = 1L;

    public TokenAuthenticator() {
    }

    public TokenAuthenticator(String username) {
        super(username);
    }
}
