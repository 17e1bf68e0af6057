/*
 * Provides a route-name completion item with the route icon. On insert, it wraps the completed
 * name in the configured prefix, quote and suffix.
 */
package com.selvotec.plugin.blade.bladeX.lookups

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class BladeRouteNameLookup(
    private val name: String,
    private val settings: LaravelIdeaSettings
) : LookupElement() {
    override fun getLookupString(): String = name

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = name
        presentation.icon = LaravelIcons.route
    }

    /**
     * The caret offset is read before the base insert and is treated as the end of the completed
     * name.
     */
    override fun handleInsert(context: InsertionContext) {
        val caretOffset = context.editor.caretModel.offset
        // When the caret is at or past the end of the document, the name is inserted plainly
        // without any wrapping.
        if (context.document.charsSequence.length <= caretOffset) {
            super.handleInsert(context)
            return
        }

        super.handleInsert(context)

        val prefix = settings.codeGeneration.bladeRouteNamePrefix + settings.codeGeneration.preferredQuote
        // The opening text goes right before the name. For a name "home" with the caret at 10, it
        // is inserted at 6.
        context.document.insertString(caretOffset - name.length, prefix)
        // The earlier insert moved the name's end right by prefix.length, so the closing quote and
        // suffix go at caretOffset + prefix.length.
        context.document.insertString(caretOffset + prefix.length, settings.codeGeneration.preferredQuote + settings.codeGeneration.bladeRouteNameSuffix)
    }
}
