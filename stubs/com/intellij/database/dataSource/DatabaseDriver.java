// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.dataSource;

public interface DatabaseDriver {
    String getDriverClass();
}
