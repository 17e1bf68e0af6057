/*
 * Intention that converts the one controller-referencing string literal under the caret into a
 * Controller::class or array form. isAvailable and invoke both find the literal through
 * getLiteral. invoke shows any error string returned by processLiteral as a notification.
 */
package com.selvotec.plugin.routing.actions

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.selvotec.plugin.extension.notifications.showNotificationError
import icons.LaravelIcons

class ConvertControllerCallAction : IntentionAction, Iconable, HighPriorityAction {
    override fun startInWriteAction() = true
    override fun getText() = "Convert to [Controller::class] call"
    override fun getFamilyName() = "ConvertControllerCallAction"
    /**
     * EMPTY means no preview is rendered for this intention.
     */
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile) = IntentionPreviewInfo.EMPTY

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return getLiteral(project, editor, file)?.references?.any(controllerCallsPredicate) == true
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        // getLiteral returns null when there is no editor or file, when the plugin is disabled, or
        // when the caret is not inside a string literal.
        val literal = getLiteral(project, editor, file) ?: return
        val error  = processLiteral(project, literal)
        if (error != null) {
            showNotificationError(project, "Could not perform action", error)
        }
    }

    override fun getIcon(flags: Int) = LaravelIcons.laravel
}
