// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.dataSource;

import com.intellij.openapi.project.Project;

public abstract class LocalDataSourceManager {
    public static LocalDataSourceManager getInstance(Project project) {
        return project.getService(LocalDataSourceManager.class);
    }

    public abstract void addDataSource(LocalDataSource dataSource);
}
