/*
 * Suggests foreign-key column names for the string argument of Blueprint foreignId, foreignUlid
 * and foreignUuid calls. Each project table name is stripped of its schema, singularized and
 * joined with a suffix chosen by the called method. Names that already exist as fields in the
 * table being created or altered are dropped. The companion exposes a lazily built completion that
 * binds this provider to those call conditions.
 */
package com.selvotec.plugin.migrations.blueprint

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionString
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.eloquent.database.models.DatabaseTable
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.strings.singularize

class ForeignRelationCreateColumn(
    private val lookupFactory: SimpleLookupElementFactory = SimpleLookupElementFactory.INSTANCE
) : StringCompletion {
    /**
     * Walks up from the element to the nearest "table" or "create" method call. It resolves that
     * call's first argument against the known tables when the argument is a static string. A
     * dynamic name or an unknown table gives null.
     */
    private fun getCurrentTable(owner: PsiElement, tables: DatabaseTables): DatabaseTable? {
        return PsiTreeUtil.findFirstParent(owner) { it is MethodReference && it.name in listOf("table", "create") }
            ?.let { it as? MethodReference }?.getParameter(0).getStaticStringValue()?.let { tableName ->
                tables.findTable(tableName)
            }
    }

    /**
     * foreignId, and any other or null name, falls back to "id".
     */
    private fun getExpectedSuffix(name: String?): String = when (name) {
        "foreignUlid" -> "ulid"
        "foreignUuid" -> "uuid"
        else -> "id"
    }

    override fun complete(
        context: CompletionContext,
        target: CompletionTarget,
        set: CompletionResultSet
    ) {
        val tables = DatabaseCompletions.getProjectTables(context.settings)
        val referenceElement = context.referenceElement ?: return
        val selfTable = getCurrentTable(referenceElement, tables)
        val expectedSuffix = getExpectedSuffix(context.name)
        // Example: tables users and posts with foreignUuid give user_uuid and post_uuid, if
        // singularize turns users into user. With a null selfTable nothing is filtered out.
        // distinctBy keeps the first table when two names map to the same column.
        val suggestedFiledNames = tables.getAllTables().map { it to it.name.withoutSchema().toString().singularize() + "_" + expectedSuffix }
            .filter { selfTable?.getFieldByName(it.second) == null }.distinctBy { it.second }
        // Each lookup carries the column name, with the schema-less table name as the second
        // CompletionString value.
        set.addAllElements(suggestedFiledNames.map {
            lookupFactory.create(CompletionString(
                it.second,
                it.first.name.withoutSchema().toString()
            ), target)
        })
    }

    /**
     * Adds nothing of its own and returns whatever the StringCompletion default gives.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        return super.getGotoTargets(context, target)
    }

    companion object {
        val completion: StringInParameterListCompletion<ForeignRelationCreateColumn> by lazy {
            // conditionAll requires both the parameter condition (position 1 within one of the
            // three foreign methods) and the static Blueprint class condition before this provider
            // runs.
            StringInParameterListCompletion(linkedListOf(
                    CompletionPair(conditionAll(methodParameterCondition(1, setOf("foreignId", "foreignUlid", "foreignUuid")), StaticClassNameCondition("Blueprint")), ForeignRelationCreateColumn())
                )
            )
        }
    }
}
