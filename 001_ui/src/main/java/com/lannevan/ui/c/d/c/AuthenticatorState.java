/*
 * Mirrors the username, password, key path and password-or-key choice of a shell data source's
 * authenticator as editable fields, and on each setter call builds a fresh PasswordAuthenticator
 * or KeyAuthenticator from them and installs it on the data source held by the shared
 * AtomicReference. The constructor seeds the fields from the current authenticator and reinstalls
 * at once, while copyWithDataSource clones the fields onto another reference without installing
 * anything.
 */
package com.lannevan.ui.c.d.c;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the authentication settings of a shell data source and keeps its authenticator in sync.
 */
class AuthenticatorState {

    private AtomicReference<ShellDataSource> dataSourceRef;
    private boolean usePasswordAuth;
    private String username = "";
    private String password = "";
    private String keyPath = "";

    /**
     * Used only by copyWithDataSource, which fills every field itself.
     */
    private AuthenticatorState() {
    }

    AuthenticatorState(AtomicReference<ShellDataSource> dataSourceRef) {
        this.dataSourceRef = dataSourceRef;
        final Authenticator authenticator = dataSourceRef.get().getAuthenticator();
        this.username = authenticator.getUsername();

        if (authenticator instanceof PasswordAuthenticator) {
            this.usePasswordAuth = true;
            this.password = ((PasswordAuthenticator) authenticator).getPassword();
        }

        if (authenticator instanceof KeyAuthenticator) {
            // The password field also holds the key passphrase in key mode, so switching modes
            // later carries the same secret into the other authenticator type.
            this.password = ((KeyAuthenticator) authenticator).getKeyPassword();
            this.keyPath = ((KeyAuthenticator) authenticator).getKeyPath();
        }

        // An authenticator of neither type leaves usePasswordAuth false, so a KeyAuthenticator
        // built from the initial path and password replaces it here.
        applyAuthenticator();
    }

    private void applyAuthenticator() {
        dataSourceRef.get().setAuthenticator(this.usePasswordAuth
            ? new PasswordAuthenticator(username, password)
            : new KeyAuthenticator(username, keyPath, password));
    }

    boolean getUsePasswordAuth() {
        return usePasswordAuth;
    }

    void setUsePasswordAuth(boolean usePasswordAuth) {
        this.usePasswordAuth = usePasswordAuth;
        applyAuthenticator();
    }

    String getUsername() {
        return username;
    }

    void setUsername(String username) {
        this.username = username;
        applyAuthenticator();
    }

    String getPassword() {
        return password;
    }

    void setPassword(String password) {
        this.password = password;
        applyAuthenticator();
    }

    String getKeyPath() {
        return keyPath;
    }

    void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
        applyAuthenticator();
    }

    AuthenticatorState copyWithDataSource(AtomicReference<ShellDataSource> dataSourceRef) {
        final AuthenticatorState result = new AuthenticatorState();
        result.dataSourceRef = dataSourceRef;
        result.usePasswordAuth = this.usePasswordAuth;
        result.username = this.username;
        result.password = this.password;
        result.keyPath = this.keyPath;
        return result;
    }
}
