// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.access;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.application.ApplicationManager;

public abstract class DatabaseCredentials {
    public interface CredentialManager {
        void setPassword(LocalDataSource dataSource, OneTimeString password, LocalDataSource.Storage storage);
    }

    public static DatabaseCredentials getInstance() {
        return ApplicationManager.getApplication().getService(DatabaseCredentials.class);
    }

    public abstract CredentialManager getCredentialManager();
}
