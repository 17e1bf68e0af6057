/*
 * Inserts a scope that keeps rows where a column is not null, naming the method after the column
 * with any "_at" suffix removed.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups.scope

import com.intellij.codeInsight.completion.InsertionContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.fromSnakeToCamelCase
import com.lorlalin.plugin_pack.strings.fromSnakeToLowerCamelCase

class NewEloquentScopeWhereNullLookup(settings: LaravelIdeaSettings, private val fieldName: String) : BaseNewEloquentScopeMethodLookup(settings) {
    /**
     * For example, "published_at" becomes "published" under attribute syntax and "scopePublished"
     * otherwise.
     */
    override val methodName = if (useAttributeOnScopes) fieldName.removeSuffix("_at").fromSnakeToLowerCamelCase() else "scope" + fieldName.removeSuffix("_at").fromSnakeToCamelCase()
    override val methodBody = "\$query->whereNotNull('$fieldName');"
    override fun moveCaret(context: InsertionContext, insertingString: String) {
        // With attribute syntax the method starts one line lower, so the shift down to the body
        // line is 2 instead of 1.
        val lineShift = if (useAttributeOnScopes) 2 else 1
        context.editor.caretModel.moveCaretRelatively(1000, lineShift, false, false, true)
    }
}
