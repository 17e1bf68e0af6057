/*
 * Supplies a completion item that shows a class's short name with its namespace as type text. On
 * insertion it writes whatever text the use-class inserter returns for that class, then puts the
 * caret at the end of that text.
 */
package com.selvotec.plugin.smartCompletions.classes

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.smartCompletions.CodeCompletionLookup
import javax.swing.Icon

/** Inserts the class name and imports the class with a use statement */
class ClassImportCompletionLookup(private val fqn: Fqn, private val icon: Icon?) : CodeCompletionLookup() {
    override fun getLookupString(): String = fqn.className

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = fqn.className
        presentation.typeText = fqn.namespace.presentableFqn
        presentation.icon = icon
    }

    /**
     * The inserter is obtained through the lambda only here, at insertion time, and its insertFqn
     * result is the whole inserted text.
     */
    override fun getInsertingString(getUseClassInserter: () -> UseClassInserter): String =
        getUseClassInserter().insertFqn(fqn)

    /**
     * Places the caret right after the inserted text, so start offset 10 and a 4-character
     * inserted name put it at 14.
     */
    override fun moveCaret(context: InsertionContext, insertingString: String) {
        context.editor.caretModel.moveToOffset(context.startOffset + insertingString.length)
    }
}
