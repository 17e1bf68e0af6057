/*
 * Intention that converts the scope-prefixed methods of an Eloquent model to the attribute scope
 * syntax, starting from a caret placed on one such method. isAvailable checks the attribute-scope
 * setting, the method at the caret and a non-empty list of candidates. invoke wraps apply in an
 * undo-transparent write action and turns a thrown IncorrectOperationException into an error
 * notification. apply passes each candidate to convertScopeMethod, keeps going after a failure and
 * rethrows all collected messages at the end, so one bad scope does not stop the others.
 */
package com.selvotec.plugin.eloquent.actions

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.IncorrectOperationException
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.eloquent.useAttributeScopeSyntax
import com.selvotec.plugin.extension.intentions.TestableIntention
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

import icons.LaravelIcons

import javax.swing.Icon

class ConvertAllScopeCallsToAttributeIntentionAction : TestableIntention, Iconable, HighPriorityAction {
    companion object {
        const val NAME = "Convert all Eloquent scopes into new #[Scope] syntax"
    }

    override fun getFamilyName(): String {
        return "ConvertScopeCallToAttributeIntentionAction"
    }

    override fun getText(): String = NAME

    override fun startInWriteAction(): Boolean = true

    override fun getIcon(flags: Int): Icon = LaravelIcons.action

    /**
     * No preview is produced, since the change can span many methods of the class.
     */
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY

    override fun isAvailable(project: Project, editor: Editor?, psiFile: PsiFile?): Boolean {
        return if (editor == null || psiFile == null) {
            false
        } else {
            val settings = LaravelIdeaSettings.getInstance(project)
            // The cheap caret check runs before the list is built, so most caret positions stop
            // without scanning the class.
            settings.useAttributeScopeSyntax()
                && isPossibleScopeMethod(editor, psiFile)
                && listScopeMethods(project, editor, psiFile).isNotEmpty()
        }
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor != null && file != null) {
            runUndoTransparentWriteAction {
                try {
                    apply(project, editor, file)
                } catch (e: IncorrectOperationException) {
                    // A null exception message is shown as "Unknown error".
                    showNotificationError(project, "Scope conversion intention failed", e.message ?: "Unknown error")
                }
            }
        }
    }

    private fun getContainingClass(editor: Editor, file: PsiFile): PhpClass? {
        return file.findElementAt(editor.caretModel.offset)?.let { PsiTreeUtil.getParentOfType(it, PhpClass::class.java) }
    }

    private fun isPossibleScopeMethod(editor: Editor, file: PsiFile): Boolean {
        // Matches only when the element at the caret is a direct child of a Method, such as its
        // name, and that method starts with "scope" (for example, scopeActive); a caret inside the
        // method body does not match.
        return file.findElementAt(editor.caretModel.offset)?.parent is Method && (file.findElementAt(editor.caretModel.offset)!!.parent as Method).name.startsWith("scope")
    }

    private fun listScopeMethods(project: Project, editor: Editor?, file: PsiFile?): List<Method> {
        if (editor == null) return emptyList()
        if (file == null) return emptyList()

        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) return emptyList()

        val eloquentModel = getContainingClass(editor, file) ?: return emptyList()
        if (!eloquentModel.isEloquentModel()) return emptyList()

        // Only methods declared in this class are considered, so inherited scopes are left alone;
        // private methods are skipped even when their names start with "scope".
        return eloquentModel
            .ownMethods
            .filter { !it.modifier.isPrivate && it.name.startsWith("scope") }
    }

    override fun apply(project: Project, editor: Editor, psiFile: PsiFile) {
        // Failures are collected per method rather than thrown at once, so every other scope is
        // still converted.
        val collectedExceptions = mutableListOf<String>()
        listScopeMethods(project, editor, psiFile).forEach {
            try {
                convertScopeMethod(project, it)
            } catch (e: IncorrectOperationException) {
                collectedExceptions += e.message ?: "Unknown error"
            }
        }
        // All messages are joined one per line into a single exception, which invoke reports as
        // one notification.
        if (collectedExceptions.isNotEmpty()) throw IncorrectOperationException(collectedExceptions.joinToString("\n"))
    }
}
