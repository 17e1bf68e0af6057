/*
 * Contract for turning a table's known field names into completion strings for that table.
 */
package com.selvotec.plugin.eloquent.database.completions.fieldNamesFetch

import com.selvotec.plugin.eloquent.database.completions.tableNamesFetch.TableWithAlias

interface FieldNamesFetcher {
    fun getFieldNames(tableWithAlias: TableWithAlias, fields: Collection<String>): Collection<String>
}
