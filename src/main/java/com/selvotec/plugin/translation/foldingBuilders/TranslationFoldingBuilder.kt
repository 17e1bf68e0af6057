/*
 * Folds PHP function calls whose first argument is a translation key, so the editor shows a
 * translated value in place of the key or of the whole call. buildFoldRegions reads the plugin
 * settings and scans every FunctionReference under the root. It keeps calls whose first argument
 * is a non-empty string literal accepted by the translation-key condition, then looks up a value
 * for that key. The preview style setting picks between two fold shapes, each carrying its own
 * placeholder text.
 */
package com.selvotec.plugin.translation.foldingBuilders

import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.getValuePresentation
import com.selvotec.plugin.common.completion.contexts.FunctionReferenceCompletionContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.translation.Translation
import com.lorlalin.plugin_pack.nullize

class TranslationFoldingBuilder : FoldingBuilderEx() {
    override fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<out FoldingDescriptor> {
        val settings = LaravelIdeaSettings.getInstance(root.project)
        // When the plugin is disabled or value previews are turned off, an empty array means no
        // folds are produced.
        if (settings.disabled() || !settings.translation.previewTranslationValues) {
            return arrayOf()
        }

        // Pairs each call with its first argument only when that argument is a string literal, so
        // calls with no arguments or a non-literal key drop out here.
        return PsiTreeUtil.findChildrenOfType(root, FunctionReference::class.java)
            .mapNotNull { callReference ->
                (callReference.getParameter(0) as? StringLiteralExpression)
                    ?.let { callReference to it }
            }
            .filter { it.second.contents.isNotEmpty() && Translation.translationKeyCondition.accept(FunctionReferenceCompletionContext(it.first, it.second)) }
            .mapNotNull { (callReference, keyElement) ->
                val valuePresentation = settings.translation
                    .getKeyMainTranslation(settings, keyElement.contents)
                    ?.nullize()
                    ?.getValuePresentation(50)
                    ?: return@mapNotNull null

                // Example: with "smartCall", a call with two arguments such as ('a.b', $params)
                // folds only the key, leaving the other argument visible, while ('a.b') folds
                // entirely into the quoted value. Any other style folds just the key.
                when {
                    settings.translation.previewTranslationValuesStyle == "call" ->
                        wholeCallFoldingDescriptor(callReference, settings.codeGeneration.quote(valuePresentation))
                    settings.translation.previewTranslationValuesStyle == "smartCall" && callReference.parameters.size >= 2 ->
                        keyFoldingDescriptor(keyElement, valuePresentation)
                    settings.translation.previewTranslationValuesStyle == "smartCall" ->
                        wholeCallFoldingDescriptor(callReference, settings.codeGeneration.quote(valuePresentation))
                    else -> keyFoldingDescriptor(keyElement, valuePresentation)
                }
            }
            .toTypedArray()
    }

    /**
     * Covers the full call text, name and arguments together, so the quoted value replaces the
     * entire call.
     */
    private fun wholeCallFoldingDescriptor(call: FunctionReference, placeholder: String): FoldingDescriptor =
        FoldingDescriptor(call.node, TextRange(call.textRange.startOffset, call.textRange.endOffset), null, placeholder)

    // Folds only the literal's contents, leaving the surrounding quotes visible
    private fun keyFoldingDescriptor(parameterReference: StringLiteralExpression, placeholder: String): FoldingDescriptor =
        FoldingDescriptor(parameterReference.node, TextRange(parameterReference.textRange.startOffset + 1, parameterReference.textRange.endOffset - 1), null, placeholder)

    /**
     * Returns null because each descriptor already supplies its own placeholder.
     */
    override fun getPlaceholderText(node: ASTNode) = null
    /**
     * Regions start collapsed, so the values show as soon as the file opens.
     */
    override fun isCollapsedByDefault(node: ASTNode) = true
}
