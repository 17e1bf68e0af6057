// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.credentialStore;

/**
 * Unlike the platform's Credentials, this stub has no equals or hashCode.
 */
public final class Credentials {
    private final String userName;
    private final OneTimeString password;

    public Credentials(String user, OneTimeString password) {
        this.userName = user;
        this.password = password;
    }

    public Credentials(String user, String password) {
        this(user, password == null ? null : new OneTimeString(password));
    }

    public String getUserName() {
        return userName;
    }

    public OneTimeString getPassword() {
        return password;
    }

    public String getPasswordAsString() {
        return password == null ? null : password.toString();
    }
}
