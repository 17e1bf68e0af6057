/*
 * Offers an editor intention that turns an Eloquent model method whose name starts with "scope"
 * into the attribute-based scope form. isAvailable and apply both find the target through
 * getScopeMethod, and apply passes it to convertScopeMethod, which makes the PSI edits. invoke
 * wraps apply so that a conversion refused with IncorrectOperationException shows an error
 * notification.
 */
package com.selvotec.plugin.eloquent.actions

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.util.IncorrectOperationException
import com.selvotec.plugin.eloquent.isEloquentModel
import com.selvotec.plugin.eloquent.useAttributeScopeSyntax
import com.selvotec.plugin.extension.intentions.TestableIntention
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import icons.LaravelIcons
import javax.swing.Icon

class ConvertScopeCallToAttributeIntentionAction : TestableIntention, Iconable, HighPriorityAction {
    override fun getFamilyName(): String = "ConvertScopeCallToAttributeIntentionAction"
    override fun getText(): String = "Convert Eloquent scope into new #[Scope] syntax"
    /**
     * The conversion renames the method, replaces modifiers and inserts an attribute, so the
     * platform has to run it inside a write action.
     */
    override fun startInWriteAction(): Boolean = true
    override fun getIcon(flags: Int): Icon = LaravelIcons.action

    override fun generatePreview(
        project: Project,
        editor: Editor,
        file: PsiFile
    ): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY

    override fun isAvailable(
        project: Project,
        editor: Editor?,
        psiFile: PsiFile?
    ): Boolean {
        val settings = LaravelIdeaSettings.getInstance(project)

        // The intention stays hidden unless the attribute scope setting is on; a null method or
        // containing class fails the comparison with true, so those cases also give false.
        return if (!settings.useAttributeScopeSyntax())
            false
        else
            getScopeMethod(project, editor, psiFile)?.containingClass?.isEloquentModel() == true
    }

    override fun invoke(
        project: Project,
        editor: Editor?,
        psiFile: PsiFile?
    ) {
        // Each elvis returns early on null and smart-casts the parameter to non-null for the apply
        // call; the leading semicolon keeps the parenthesised line from being parsed as part of a
        // preceding expression.
        ;(editor ?: return)
        ;(psiFile ?: return)

        try {
            apply(project, editor, psiFile)
        } catch (e: IncorrectOperationException) {
            val message = e.message ?: "Unknown error"

            showNotificationError(project, "Scope conversion intention failed", message)
        }
    }

    override fun apply(
        project: Project,
        editor: Editor,
        psiFile: PsiFile
    ) {
        // The method is looked up again here, so if the caret no longer sits on a scope method the
        // call does nothing.
        val method = getScopeMethod(project, editor, psiFile) ?: return
        convertScopeMethod(project, method)
    }

    companion object {
        const val NAME = "Convert Eloquent scope into new #[Scope] syntax"
    }
}
