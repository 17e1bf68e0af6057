/*
 * Takes the table name from a call's first argument and records it with that same name as its
 * alias.
 */
package com.selvotec.plugin.eloquent.database.completions.tableNamesFetch

import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.database.models.DatabaseTables

object TableNameFirstParameterFetcher : TableNamesFetcher {
    override fun getTables(reference: ParameterListOwner, tables: DatabaseTables): DatabaseCallMeta {
        // A first argument without a string value yields the shared EMPTY result instead of a
        // table.
        val fieldName = (reference.getParameter(0)).getStringValue()?.value ?: return DatabaseCallMeta.EMPTY

        return DatabaseCallMeta().apply { this.tables += TypicalTableWithAlias(fieldName, fieldName) }
    }
}
