/*
 * Builds alias-qualified field names, putting the bare names first unless onlyWithAlias holds.
 */
package com.selvotec.plugin.eloquent.database.completions.fieldNamesFetch

import com.selvotec.plugin.eloquent.database.completions.tableNamesFetch.TableWithAlias

object FieldNamesWithAlias : FieldNamesFetcher {
    override fun getFieldNames(tableWithAlias: TableWithAlias, fields: Collection<String>): Collection<String> = if (tableWithAlias.onlyWithAlias()) {
        fields.map { "${tableWithAlias.alias}.$it" }
    } else {
        // With alias u and fields [id, name] this gives [id, name, u.id, u.name].
        fields + fields.map { "${tableWithAlias.alias}.$it" }
    }
}
