/*
 * Completes field names for the tables that a call's arguments point to. complete reads the
 * project tables and requires the reference element to be a ParameterListOwner. tableNamesFetcher
 * then picks the tables from the call, and fieldNamesFetcher turns each table's fields into names.
 * The names are deduplicated and wrapped by lookupFactory for the target.
 */
package com.selvotec.plugin.eloquent.database.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.eloquent.database.completions.fieldNamesFetch.FieldNamesFetcher
import com.selvotec.plugin.eloquent.database.completions.tableNamesFetch.TableNamesFetcher

/**
 * When no factory is passed, the case-sensitive SimpleLookupElementFactory instance is used.
 */
class DatabaseTableFieldCompletion(
    private val tableNamesFetcher: TableNamesFetcher,
    private val fieldNamesFetcher: FieldNamesFetcher,
    private val lookupFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE_CASE_SENSITIVE
) : StringCompletion {

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val dbTables = DatabaseCompletions.getProjectTables(context.settings)
        // Any other element ends completion without adding anything.
        val method = context.referenceElement as? ParameterListOwner ?: return
        // If no tables are resolved, the method returns before any field lookup runs.
        val tableNames = tableNamesFetcher.getTables(method, dbTables).tables.ifEmpty { return }
        val fields = tableNames
            .flatMap { tableName -> fieldNamesFetcher.getFieldNames(tableName, tableName.getFields(dbTables)) }
            .distinct()
        set.addAllElements(fields.map { lookupFactory.create(it, target) })
    }
}
