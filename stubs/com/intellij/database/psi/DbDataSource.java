// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.psi;

import com.intellij.database.dataSource.DatabaseConnectionConfig;
import com.intellij.database.model.DasObject;

public interface DbDataSource extends DbElement {
    String getUniqueId();

    DbElement findElement(DasObject object);

    DatabaseConnectionConfig getConnectionConfig();
}
