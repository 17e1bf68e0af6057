// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.util;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.util.containers.JBIterable;

/** The model of a data source comes from the host's introspection; the stand-in has none, so all lists are empty. */
public final class DasUtil {
    private DasUtil() {
    }

    public static JBIterable<DasTable> getTables(DbDataSource dataSource) {
        return JBIterable.empty();
    }

    public static JBIterable<DasObject> getSchemas(DbDataSource dataSource) {
        return JBIterable.empty();
    }

    public static String getSchema(DasObject object) {
        return "";
    }

    public static JBIterable<DasColumn> getColumns(DasObject table) {
        return JBIterable.empty();
    }

    public static JBIterable<DasForeignKey> getForeignKeys(DasObject table) {
        return JBIterable.empty();
    }

    public static JBIterable<DasIndex> getIndices(DasObject table) {
        return JBIterable.empty();
    }
}
