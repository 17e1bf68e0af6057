// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.actions;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;

public final class RefreshActionsLogic {
    private RefreshActionsLogic() {
    }

    /** The host introspects the data source in the background; the stand-in has no database to read. */
    public static void runDataSourceGeneralRefresh(Project project, LocalDataSource dataSource) {
    }
}
