/*
 * Registers JavaScript completion providers for string literals and for Livewire identifiers and
 * literals, and reuses the same providers to resolve go-to-declaration. All completion is gated by
 * the plugin-enabled condition, and the Livewire providers are also gated by the Livewire package
 * condition. For navigation, each provider is asked in turn and the first non-empty target array
 * wins.
 */
package com.selvotec.plugin.js

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.util.containers.nullize
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.js.LivewireJsFieldCompletionProvider
import com.selvotec.plugin.blade.livewire.js.LivewireJsMethodParameterCompletionProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.common.psi.LaravelPackageEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.wayfinder.WayfinderCompletionProvider

class JsCompletionContributor : CompletionContributor(), GotoDeclarationHandler {

    private val provider = JsCompletionProvider()
    private val livewireProvider = LivewireJsFieldCompletionProvider()
    private val livewireParametersProvider = LivewireJsMethodParameterCompletionProvider()
    /**
     * Used only for navigation, since no extend call registers it for completion.
     */
    private val wayfinderProvider = WayfinderCompletionProvider()

    init {
        // This pattern and the Livewire parameter pattern both match elements under a JS literal,
        // so when Livewire is enabled both providers may add suggestions at the same position.
        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .withParent(JSLiteralExpression::class.java),
            provider

        )

        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .with(LaravelPackageEnabledCondition(LivewireSettings::class.java))
                .withElementType(JSTokenTypes.IDENTIFIER)
                .withParent(JSReferenceExpression::class.java),
            livewireProvider
        )

        extend(
            CompletionType.BASIC,
            LaravelIdeaEnabledCondition.baseCondition()
                .with(LaravelPackageEnabledCondition(LivewireSettings::class.java))
                .withParent(JSLiteralExpression::class.java),
            livewireParametersProvider
        )
    }


    /**
     * Returns null when there is no source element or the plugin is disabled for the project.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        sourceElement ?: return null

        if (LaravelIdeaSettings.getInstance(sourceElement.project).disabled()) {
            return null
        }

        // nullize turns an empty array into null, so the elvis chain falls through to the next
        // provider. The order sets precedence: if the general provider finds a target, the
        // Livewire and Wayfinder providers are never asked.
        return provider.getGotoDeclarationTargets(sourceElement, offset).nullize()
            ?: livewireProvider.getGotoDeclarationTargets(sourceElement, offset).nullize()
            ?: livewireParametersProvider.getGotoDeclarationTargets(sourceElement, offset).nullize()
            ?: wayfinderProvider.getGotoDeclarationTargets(sourceElement, offset).nullize()
    }
}
