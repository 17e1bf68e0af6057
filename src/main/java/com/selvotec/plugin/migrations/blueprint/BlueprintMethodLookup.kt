/*
 * Completion item for a Blueprint method. It shows the method name with the Laravel icon and the
 * formatted parameters. On insertion it turns the typed name into a full call on the given
 * variable.
 */
package com.selvotec.plugin.migrations.blueprint

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.php.PhpPresentationUtil
import com.jetbrains.php.lang.psi.elements.Method

import icons.LaravelIcons

class BlueprintMethodLookup(
    private val method: Method,
    private val variableName: String
) : LookupElement() {
    /**
     * Any Throwable from reading the name yields "", which then serves as both the lookup string
     * and the offset length.
     */
    private val methodName = try {
        method.name
    } catch (e: Throwable) {
        ""
    }

    override fun getLookupString(): String = methodName

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = methodName
        presentation.icon = LaravelIcons.laravel
        try {
            val builder = StringBuilder()
            // Formatting failures are swallowed, leaving the item without tail text.
            PhpPresentationUtil.formatParameters(builder, method.parameters)
            presentation.tailText = builder.toString()
        } catch (ignored: Throwable) {
        }
    }

    override fun handleInsert(context: InsertionContext) {
        val offset = context.editor.caretModel.offset
        super.handleInsert(context)
        // Example: name "string" ends at offset 10 and the variable is "table". "$table->" (8
        // chars) goes in at 4, so the name now ends at 18.
        context.document.insertString(offset - methodName.length, "$$variableName->")
        // 10 + 5 + 3 = 18, so "();" lands right after the name; the 3 covers "$" and "->".
        context.document.insertString(offset + variableName.length + 3, "();")
        (context.editor.caretModel.moveCaretRelatively(1, 0, false, false, true))
    }

}
