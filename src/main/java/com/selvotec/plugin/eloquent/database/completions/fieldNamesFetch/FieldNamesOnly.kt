/*
 * Passes the field names through unchanged, or yields nothing when the table reports
 * onlyWithAlias, so bare names are left out for it.
 */
package com.selvotec.plugin.eloquent.database.completions.fieldNamesFetch

import com.selvotec.plugin.eloquent.database.completions.tableNamesFetch.TableWithAlias

object FieldNamesOnly : FieldNamesFetcher {
    override fun getFieldNames(tableWithAlias: TableWithAlias, fields: Collection<String>): Collection<String> = if (tableWithAlias.onlyWithAlias()) {
        emptyList()
    } else {
        fields
    }
}
