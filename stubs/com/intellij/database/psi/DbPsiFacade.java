// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.psi;

import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class DbPsiFacade {
    public static DbPsiFacade getInstance(Project project) {
        return project.getService(DbPsiFacade.class);
    }

    public abstract List<DbDataSource> getDataSources();

    public abstract DbDataSource findDataSource(String dataSourceId);
}
