/*
 * Offers an intention that rewrites a class attribute holding several space-separated names into a
 * Blade @class([...]) call, with one literal per line. isAvailable and invoke both find the
 * attribute through getAttributeValue, so the same caret position decides both. invoke then
 * indents the generated lines from the caret line's whitespace, found by getBeforeSpaces.
 */
package com.selvotec.plugin.css.actions

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.util.IncorrectOperationException
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class ConvertCssClassesToClassDirectiveCallAction : IntentionAction, Iconable, HighPriorityAction {
    companion object {
        const val NAME = "Convert to @class directive"
    }

    override fun getFamilyName() = "ConvertToClassDirective"
    override fun getText() = NAME
    override fun startInWriteAction() = true
    override fun getIcon(flags: Int) = LaravelIcons.action

    override fun isAvailable(project: Project, editor: Editor?, psiFile: PsiFile?): Boolean {
        if (editor == null || psiFile == null) return false

        val settings = LaravelIdeaSettings.getInstance(project)
        if (!settings.enabled()) return false
        if (!settings.frameworkVersion().hasClassDirective()) return false

        val value = getAttributeValue(editor, psiFile)
        val content = value?.value?.trim()

        return content?.contains(' ') == true
    }

    override fun invoke(project: Project, editor: Editor?, psiFile: PsiFile?) {
        if (editor == null || psiFile == null) return

        val settings = LaravelIdeaSettings.getInstance(project)
        val value = getAttributeValue(editor, psiFile) ?: return
        // Repeated spaces leave empty strings after the split, and the filter drops them: "a  b"
        // becomes [a, b].
        val cssClasses = value.value.split(' ').filter(String::isNotBlank).map(String::trim)
        if (cssClasses.isEmpty()) return

        val beforeSpaces = getBeforeSpaces(editor)
        // Entries go one level deeper: a tab if the current indent has any tab, otherwise four
        // spaces; with a four-space indent, class lines start at eight spaces and the closing ])
        // at four.
        val fullSpaces = beforeSpaces + if (beforeSpaces.contains('\t')) "\t" else "    "

        try {
            val classString = "@class(["
            val replaceString = classString +
                cssClasses.joinToString("") { "\n" + fullSpaces + settings.codeGeneration.makeLiteral(it) + "," } +
                "\n" + beforeSpaces + "])"

            // The parent is the whole attribute, so the name, the equals sign and the quotes are
            // replaced as well.
            val range = value.parent.textRange

            editor.document.replaceString(range.startOffset, range.endOffset, replaceString)
            editor.caretModel.currentCaret.moveToOffset(range.startOffset + classString.length)
        } catch (e: IncorrectOperationException) {
            showNotificationError(project, "@class directive conversion failed", e.message ?: "Unknown error")
        }
    }

    /**
     * Returns the leading whitespace of the caret's line, never reaching past the caret; a caret
     * at column zero gives an empty string.
     */
    private fun getBeforeSpaces(editor: Editor): String {
        val logicalPosition = editor.caretModel.logicalPosition
        val lineStartOffset = editor.logicalPositionToOffset(LogicalPosition(
            logicalPosition.line, 0))
        val offset = editor.caretModel.offset
        val beforeString = if (offset > lineStartOffset) {
            editor.document.getText(TextRange(lineStartOffset, offset))
        } else {
            ""
        }
        return beforeString.takeWhile { it.isWhitespace() }
    }
}
