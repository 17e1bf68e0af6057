/*
 * Contract for turning one call into the tables and fields it references, with the known database
 * tables available for lookups.
 */
package com.selvotec.plugin.eloquent.database.completions.tableNamesFetch

import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.selvotec.plugin.eloquent.database.models.DatabaseTables

interface TableNamesFetcher {
    fun getTables(
        reference: ParameterListOwner,
        tables: DatabaseTables
    ): DatabaseCallMeta
}
