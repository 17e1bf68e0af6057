/*
 * Walks up the PSI tree to the nearest enclosing table or create method call and uses its first
 * string argument as the table name, aliased to itself.
 */
package com.selvotec.plugin.eloquent.database.completions.tableNamesFetch

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.database.models.DatabaseTables

object TableNameForBlueprintMethods : TableNamesFetcher {
    override fun getTables(reference: ParameterListOwner, tables: DatabaseTables): DatabaseCallMeta {
        // The search starts at the reference itself, so a table or create call matches itself; no
        // match returns EMPTY.
        val tableCall = PsiTreeUtil.findFirstParent(reference) {
            it is MethodReference && (it.name == "table" || it.name == "create")
        } as? MethodReference ?: return DatabaseCallMeta.EMPTY

        val tableName = (tableCall.getParameter(0)).getStringValue()?.value ?: return DatabaseCallMeta.EMPTY

        return DatabaseCallMeta().apply { this.tables += TypicalTableWithAlias(tableName, tableName) }
    }
}
