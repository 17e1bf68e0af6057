// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.credentialStore;

public final class CredentialAttributes {
    private final String serviceName;
    private final String userName;
    private final boolean passwordMemoryOnly;

    public CredentialAttributes(String serviceName) {
        this(serviceName, null, false);
    }

    public CredentialAttributes(String serviceName, String userName) {
        this(serviceName, userName, false);
    }

    public CredentialAttributes(String serviceName, String userName, boolean isPasswordMemoryOnly) {
        this.serviceName = serviceName;
        this.userName = userName;
        this.passwordMemoryOnly = isPasswordMemoryOnly;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isPasswordMemoryOnly() {
        return passwordMemoryOnly;
    }
}
