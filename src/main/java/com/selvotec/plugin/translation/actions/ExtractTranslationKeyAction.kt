package com.selvotec.plugin.translation.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.settings.laravelEnabled
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.translation.models.NewTranslationKeyRequest
import com.selvotec.plugin.translation.models.createNewTranslationRequestFromBlade
import com.selvotec.plugin.translation.models.createNewTranslationRequestFromLiteral
import icons.LaravelIcons

class ExtractTranslationKeyAction : IntentionAction, Iconable {
    override fun startInWriteAction() = false
    override fun getText() = "Extract translation key"
    override fun getFamilyName() = "ExtractTranslationKeyAction"
    override fun getIcon(flags: Int) = LaravelIcons.translation
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile) = IntentionPreviewInfo.EMPTY

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return project.laravelEnabled() && findExtraction(editor, file) != null
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null) return
        val settings = project.laravelSettings() ?: return
        val (range, request, inBladeText) = findExtraction(editor, file) ?: return
        val data = settings.translation.getNewTranslationKey(settings, request) ?: return

        val translation = settings.translation
        val (prefix, suffix) = when {
            !inBladeText -> translation.generationPhpPrefix to translation.generationPhpSuffix
            data.request.needToEscapeParameters() -> translation.generationUnescapedBladePrefix to translation.generationUnescapedBladeSuffix
            else -> translation.generationBladePrefix to translation.generationBladeSuffix
        }
        val call = prefix + settings.codeGeneration.quote(data.key.fullKey) + data.request.getParametersCode() + suffix
        runWriteCommand(project, text) {
            editor.document.replaceString(range.startOffset, range.endOffset, call)
        }
    }

    /** The PHP string at the caret with what it is concatenated to, or else the Blade text selected. */
    private fun findExtraction(editor: Editor?, file: PsiFile?): Triple<TextRange, NewTranslationKeyRequest, Boolean>? {
        if (editor == null || file == null) return null

        val literal = file.findElementAt(editor.caretModel.offset)?.parent as? StringLiteralExpression
        if (literal != null) {
            val (element, request) = createNewTranslationRequestFromLiteral(literal) ?: return null
            return Triple(element.textRange, request, false)
        }

        val selection = editor.selectionModel
        if (!selection.hasSelection() || !file.name.endsWith(".blade.php")) return null
        val request = createNewTranslationRequestFromBlade(selection.selectedText ?: return null) ?: return null
        return Triple(TextRange(selection.selectionStart, selection.selectionEnd), request, true)
    }
}
