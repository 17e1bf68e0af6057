/*
 * Registers the Blade PHP completion providers and also answers go-to-declaration requests. The
 * provider instances held in fields serve both roles, so completion and navigation share the same
 * lookup logic. Navigation asks three handlers in a fixed order and keeps the first non-null
 * answer.
 */
package com.selvotec.plugin.blade.phpCompletions

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.FieldReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.elements.Variable
import com.selvotec.plugin.blade.livewire.completion.LivewireThisFieldsCompletionProvider
import com.selvotec.plugin.blade.usages.targets.BladeUsages
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladePhpCompletionContributor : CompletionContributor(), GotoDeclarationHandler {

    /**
     * Kept as fields so that the registered completion provider and the navigation path use the
     * same instance.
     */
    private val livewireThisFieldsCompletionProvider = LivewireThisFieldsCompletionProvider()
    private val bladeThisFieldsCompletionProvider = BladeThisFieldsCompletionProvider()
    /**
     * Used here only for navigation; it is not registered with extend.
     */
    private val bladeUsagesGotoHandler = StandardStringParameterCompletionProvider { BladeUsages.usages }

    init {
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition().withParent(Variable::class.java),
            BladeVariablesCompletionProvider()
        )
        // This pattern is repeated exactly for the Livewire provider below. Both providers
        // therefore run on a `$this->` identifier, and their suggestions are merged.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withElementType(PhpTokenTypes.IDENTIFIER)
                .withParent(FieldReference::class.java),
            bladeThisFieldsCompletionProvider
        )
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withElementType(PhpTokenTypes.IDENTIFIER)
                .withParent(FieldReference::class.java),
            livewireThisFieldsCompletionProvider
        )
        // This pattern matches any string literal. BladeArrayValuesCompletionProvider narrows it
        // down itself.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition().withParent(StringLiteralExpression::class.java),
            BladeArrayValuesCompletionProvider()
        )
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        if (sourceElement == null) {
            return null
        }
        // If settings report the plugin disabled, navigation is skipped entirely, so no handler is
        // consulted.
        if (LaravelIdeaSettings.getInstance(sourceElement.project).disabled())  {
            return null
        }
        var result : Array<PsiElement>? = null
        // return@run leaves the block as soon as a handler answers. An empty array is non-null, so
        // it also stops the chain before later handlers are asked.
        run {
            result = livewireThisFieldsCompletionProvider.getGotoDeclarationTargets(sourceElement, offset)
            if (result != null ) return@run
            result = bladeThisFieldsCompletionProvider.getGotoDeclarationTargets(sourceElement, offset)
            if (result != null ) return@run
            result = bladeUsagesGotoHandler.getGotoDeclarationTargets(sourceElement, offset)
        }
        return result
    }
}
