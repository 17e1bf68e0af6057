/*
 * Inserts a scope that filters a boolean column for true, naming the method after the column with
 * any "is_" prefix removed.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups.scope

import com.intellij.codeInsight.completion.InsertionContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.fromSnakeToCamelCase
import com.lorlalin.plugin_pack.strings.fromSnakeToLowerCamelCase

class NewEloquentScopeWhereBooleanLookup(settings: LaravelIdeaSettings, private val fieldName: String) : BaseNewEloquentScopeMethodLookup(settings) {
    /**
     * For example, "is_active" becomes "active" under attribute syntax and "scopeActive"
     * otherwise.
     */
    override val methodName = if (useAttributeOnScopes) fieldName.removePrefix("is_").fromSnakeToLowerCamelCase() else "scope" + fieldName.removePrefix("is_").fromSnakeToCamelCase()
    override val methodBody = "\$query->where('$fieldName', true);"
    override fun moveCaret(context: InsertionContext, insertingString: String) {
        // The attribute line sits above the signature, so reaching the body needs one extra line
        // down.
        val lineShift = if (useAttributeOnScopes) 2 else 1
        context.editor.caretModel.moveCaretRelatively(1000, lineShift, false, false, true)
    }
}
