/*
 * Offers an intention that replaces a plain class attribute with a Blade @class([...]) call
 * holding its whole trimmed value as one literal. It shares getAttributeValue with the convert
 * action, so both intentions see the same attribute at the caret, and it edits the document inside
 * a write action.
 */
package com.selvotec.plugin.css.actions

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.util.IncorrectOperationException
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons

class WrapCssClassesWithClassDirectiveCallAction : IntentionAction, Iconable, HighPriorityAction {
    companion object {
        const val NAME = "Wrap with @class directive"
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

        // Unlike the convert action, this one also accepts a single class or an empty value.
        return getAttributeValue(editor, psiFile) != null
    }

    override fun invoke(project: Project, editor: Editor?, psiFile: PsiFile?) {
        if (editor == null || psiFile == null) return

        val settings = LaravelIdeaSettings.getInstance(project)
        val value = getAttributeValue(editor, psiFile) ?: return
        val classString = value.value.trim()

        try {
            val classDirective = "@class(["
            // For class="a b" the result is @class([ followed by makeLiteral("a b") and then ]),
            // all on one line.
            val replaceCode = classDirective + settings.codeGeneration.makeLiteral(classString) + "])"
            val range = value.parent.textRange

            editor.document.replaceString(range.startOffset, range.endOffset, replaceCode)
            // Places the caret one character past the opening [, which is after the literal's
            // first character.
            editor.caretModel.currentCaret.moveToOffset(range.startOffset + classDirective.length + 1)
        } catch (e: IncorrectOperationException) {
            showNotificationError(project, "@class directive wrapping failed", e.message ?: "Unknown error")
        }
    }
}
