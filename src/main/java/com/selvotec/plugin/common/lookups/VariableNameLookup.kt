/*
 * Completion item for a PHP variable whose inserted text is the name prefixed with "$", while
 * typing either form still matches it.
 */
package com.selvotec.plugin.common.lookups

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import icons.LaravelIcons

class VariableNameLookup(private val name: String) : LookupElement() {
    override fun getLookupString(): String {
        return "$$name"
    }

    override fun getAllLookupStrings(): Set<String> {
        // Both the bare name and the prefixed form are matched against the typed prefix.
        return mutableSetOf(name, "$$name")
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.icon = LaravelIcons.phpVariable
        presentation.itemText = name
        super.renderElement(presentation)
    }
}
