package com.selvotec.plugin.eloquent.database.completions.tableNamesFetch

import com.selvotec.plugin.eloquent.database.models.DatabaseTables

abstract class TableWithAlias(val alias: String) {
    /** Fields of such a table can be referenced only with the alias prefix */
    open fun onlyWithAlias(): Boolean = false

    abstract fun getFields(tables: DatabaseTables): Set<String>
}
