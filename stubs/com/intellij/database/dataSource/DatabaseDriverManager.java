// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.dataSource;

import com.intellij.openapi.application.ApplicationManager;

public abstract class DatabaseDriverManager {
    public static DatabaseDriverManager getInstance() {
        return ApplicationManager.getApplication().getService(DatabaseDriverManager.class);
    }

    public abstract DatabaseDriver getDriver(String id);
}
