/*
 * Inserts a blank scope method whose name is "scope", or empty under attribute syntax, and leaves
 * the caret straight after the name for typing.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups.scope

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class NewEloquentScopeMethodLookup(settings: LaravelIdeaSettings) : BaseNewEloquentScopeMethodLookup(settings) {
    override val methodBody = "\$query->where();"
    override val methodName = if (useAttributeOnScopes) "" else "scope"
    override fun putCaretAfterMethodName() = true
    override fun getLookupString(): String = "scope"
}
