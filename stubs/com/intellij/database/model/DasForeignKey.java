// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.model;

public interface DasForeignKey extends DasObject {
    MultiRef getColumnsRef();

    String getRefTableName();

    String getRefTableSchema();

    MultiRef getRefColumns();
}
