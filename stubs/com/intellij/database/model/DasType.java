// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.model;

public interface DasType {
    DataType toDataType();
}
