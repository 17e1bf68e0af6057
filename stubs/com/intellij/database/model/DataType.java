// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.model;

public class DataType {
    public final String schemaName;
    public final String typeName;
    public final int size;
    public final int scale;
    public final LengthUnit lengthUnit;
    public final boolean vagueArg;
    public final String suffix;
    public final boolean custom;
    public final int jdbcType;

    public DataType(String schemaName, String typeName, int size, int scale, LengthUnit lengthUnit,
                    boolean vagueArg, String suffix, boolean custom, int jdbcType) {
        this.schemaName = schemaName;
        this.typeName = typeName;
        this.size = size;
        this.scale = scale;
        this.lengthUnit = lengthUnit;
        this.vagueArg = vagueArg;
        this.suffix = suffix;
        this.custom = custom;
        this.jdbcType = jdbcType;
    }
}
