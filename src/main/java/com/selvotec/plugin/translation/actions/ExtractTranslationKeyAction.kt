/*
 * Offers an intention that moves a PHP string, or text selected in a Blade template, into a
 * translation file and leaves a call with the new key in its place. findExtraction finds the range
 * and the request for both isAvailable and invoke. invoke gets the key from the translation
 * settings, builds the call text for PHP, plain Blade or unescaped Blade, and in one write command
 * inserts the translation when needed and replaces the range. insertTranslation walks the key's
 * parts down the nested arrays of the default language's file, creating any that are missing.
 */
package com.selvotec.plugin.translation.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.TokenSet
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.helpers.getFirstReturningArrayExpression
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.directories.LaravelRootDirectoryProvider
import com.selvotec.plugin.extension.settings.laravelEnabled
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.generation.classFactories.ClassFileFactory
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.helpers.ArrayValueInsertHelper
import com.selvotec.plugin.translation.models.NewTranslationKeyRequest
import com.selvotec.plugin.translation.models.PhpTranslationKey
import com.selvotec.plugin.translation.models.createNewTranslationRequestFromBlade
import com.selvotec.plugin.translation.models.createNewTranslationRequestFromLiteral
import icons.LaravelIcons

class ExtractTranslationKeyAction : IntentionAction, Iconable {
    /**
     * invoke starts its own write command only once the key is known, so the call as a whole runs
     * outside a write action.
     */
    override fun startInWriteAction() = false
    override fun getText() = "Extract translation key"
    override fun getFamilyName() = "ExtractTranslationKeyAction"
    override fun getIcon(flags: Int) = LaravelIcons.translation
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile) = IntentionPreviewInfo.EMPTY

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // Uses the same lookup as invoke, so the intention is listed only where invoke would find
        // something to extract.
        return project.laravelEnabled() && findExtraction(editor, file) != null
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null) return
        val settings = project.laravelSettings() ?: return
        // The lookup is repeated here, and if it no longer finds anything the action ends without
        // an edit.
        val (range, request, inBladeText) = findExtraction(editor, file) ?: return
        // A null key from the settings ends the action before any change is written.
        val data = settings.translation.getNewTranslationKey(settings, request) ?: return

        val translation = settings.translation
        // Blade text with needToEscapeParameters() true gets the unescaped Blade prefix and
        // suffix, and other Blade text gets the plain pair. For example, if the PHP prefix is
        // "__(", the suffix is ")", quote gives single quotes and there are no parameters, key
        // messages.welcome yields __('messages.welcome').
        val (prefix, suffix) = when {
            !inBladeText -> translation.generationPhpPrefix to translation.generationPhpSuffix
            data.request.needToEscapeParameters() -> translation.generationUnescapedBladePrefix to translation.generationUnescapedBladeSuffix
            else -> translation.generationBladePrefix to translation.generationBladeSuffix
        }
        val call = prefix + settings.codeGeneration.quote(data.key.fullKey) + data.request.getParametersCode() + suffix
        runWriteCommand(project, text) {
            // The translation file is written first and the editor range replaced second, inside
            // the same runWriteCommand. With needToInsert false, only the replacement happens.
            if (data.needToInsert) insertTranslation(settings, data.key, data.request.getFullLocalizationString(settings))
            editor.document.replaceString(range.startOffset, range.endOffset, call)
        }
    }

    /** Writes the new key's text into the default language's file, creating the file and the nested arrays it lacks. */
    private fun insertTranslation(settings: LaravelIdeaSettings, key: PhpTranslationKey, value: String) {
        val language = settings.defaultLanguage
        val fileName = key.getFullFileName(language, settings)
        // A missing file is created with an empty returned array, so the array lookup below has
        // something to fill.
        val file = settings.getProjectPsiFile(fileName) ?: ClassFileFactory.createFile(
            key.getDirectoryName(language, settings), key.getFileName(), "<?php\n\nreturn [];\n", LaravelRootDirectoryProvider(settings, ""), false
        )
        // A file that returns anything other than an array literal stops the extraction with
        // CodeGenerationFailed.
        var array = (file as? PhpFile)?.getFirstReturningArrayExpression()
            ?: throw CodeGenerationFailed("Invalid $fileName structure", text)
        val parts = key.keyParts()
        // For parts a, b, c: a => [] is added if absent, the code descends into it, then b => []
        // likewise, and c finally receives the value. An existing part whose value is not an array
        // literal aborts.
        for (part in parts.dropLast(1)) {
            if (array.findHashElement(part) == null) insertHashElement(settings, array, part, "[]")
            array = array.findHashElement(part)?.value as? ArrayCreationExpression
                ?: throw CodeGenerationFailed("'$part' in $fileName is not an array", text)
        }
        // Because earlier parts are added only when missing, the duplicate check in
        // insertHashElement can fail only for this last part.
        insertHashElement(settings, array, parts.last(), settings.codeGeneration.makeStringLiteralString(value))
    }

    private fun insertHashElement(settings: LaravelIdeaSettings, array: ArrayCreationExpression, key: String, value: String) {
        // The element is parsed from a one-item array text and its HASH_ARRAY_ELEMENT is taken
        // out. It is then added before the last child of the element the helper passes in.
        ArrayValueInsertHelper(text, settings.project).insertArrayValue(array, {
            val hashItem = PhpPsiElementFactory.createPhpPsiFromText(
                settings.project,
                TokenSet.create(PhpElementTypes.HASH_ARRAY_ELEMENT),
                "[${settings.codeGeneration.quote(key)} => $value]"
            ) ?: throw CodeGenerationFailed.somethingWentWrong(text)

            it.addBefore(hashItem, it.lastChild)
        }) {
            // An existing key throws, which aborts the whole extraction, and otherwise the check
            // returns true.
            if (it.findHashElement(key) != null) throw CodeGenerationFailed("Translation key already exists", text)
            true
        }
    }

    /**
     * Only string-literal keys are compared, by their unquoted contents. A numeric or constant key
     * never matches and counts as missing.
     */
    private fun ArrayCreationExpression.findHashElement(key: String) =
        hashElements.find { (it.key as? StringLiteralExpression)?.contents == key }

    /** The PHP string at the caret with what it is concatenated to, or else the Blade text selected. */
    private fun findExtraction(editor: Editor?, file: PsiFile?): Triple<TextRange, NewTranslationKeyRequest, Boolean>? {
        if (editor == null || file == null) return null

        // The token at the caret has the literal as its parent when the caret sits inside a PHP
        // string.
        val literal = file.findElementAt(editor.caretModel.offset)?.parent as? StringLiteralExpression
        if (literal != null) {
            // If the caret is in a literal that the request builder rejects, the search stops here
            // and the Blade selection is not tried.
            val (element, request) = createNewTranslationRequestFromLiteral(literal) ?: return null
            return Triple(element.textRange, request, false)
        }

        val selection = editor.selectionModel
        // A selection counts only in files whose name ends in .blade.php.
        if (!selection.hasSelection() || !file.name.endsWith(".blade.php")) return null
        val request = createNewTranslationRequestFromBlade(selection.selectedText ?: return null) ?: return null
        return Triple(TextRange(selection.selectionStart, selection.selectionEnd), request, true)
    }
}
