/*
 * Intention that rewrites every string literal in the file that refers to a controller into a
 * Controller::class expression. It is offered only when the literal at the caret holds such a
 * reference. invoke then hands each string literal of the file to the shared processLiteral.
 */
package com.selvotec.plugin.routing.actions

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import icons.LaravelIcons

class ConvertAllControllerCallsAction : IntentionAction, Iconable, HighPriorityAction {
    /**
     * Running inside a write action is what lets processLiteral replace PSI elements.
     */
    override fun startInWriteAction() = true
    override fun getText() = "Convert all controller calls to Controller::class format"
    override fun getFamilyName() = "ConvertAllControllerCallsAction"
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile) = IntentionPreviewInfo.EMPTY

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return getLiteral(project, editor, file)?.references?.any(controllerCallsPredicate) == true
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null || file == null) {
            return
        }

        // A literal with no controller reference makes processLiteral return an error string
        // before changing anything, so that literal stays as it is; these strings are not shown to
        // the user here.
        PsiTreeUtil.findChildrenOfType(file, StringLiteralExpression::class.java)
            .forEach { processLiteral(project, it) }
    }

    override fun getIcon(flags: Int) = LaravelIcons.laravel
}
