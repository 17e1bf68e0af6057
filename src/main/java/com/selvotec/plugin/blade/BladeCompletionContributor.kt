/*
 * Registers the Blade, Envoy and Livewire string-argument completion providers and serves Go To
 * Declaration. It first resolves custom Blade directives, then asks each provider in order.
 */
package com.selvotec.plugin.blade

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.jetbrains.php.blade.psi.BladePsiDirective
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.directives.BladeCustomDirectivesSearch
import com.selvotec.plugin.blade.livewire.completion.Livewire
import com.selvotec.plugin.blade.livewire.providers.LivewireStringParameterCompletionProvider
import com.selvotec.plugin.common.completion.providers.BaseStringParameterCompletionProvider
import com.selvotec.plugin.common.completion.providers.StandardStringParameterCompletionProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.envoy.Envoy
import com.lorlalin.plugin_pack.linkedListOf
import java.util.LinkedList

class BladeCompletionContributor : CompletionContributor(), GotoDeclarationHandler {
    private val providers: LinkedList<BaseStringParameterCompletionProvider>

    init {
        // The lambdas defer reading each lazily built completion until a provider uses it.
        providers = linkedListOf(
            StandardStringParameterCompletionProvider { Blade.completion },
            StandardStringParameterCompletionProvider { Envoy.completion },
            LivewireStringParameterCompletionProvider { Livewire.completion }
        )

        for (provider in providers) {
            // Each provider is bound to basic completion inside string literals, gated by the
            // plugin's enabled condition.
            extend(
                CompletionType.BASIC,
                LaravelIdeaEnabledCondition.baseCondition().withParent(StringLiteralExpression::class.java),
                provider
            )
        }
    }

    override fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor?): Array<PsiElement>? {
        if (sourceElement == null) return null

        if (LaravelIdeaSettings.getInstance(sourceElement.project).disabled()) return null

        val parent = sourceElement.parent
        if (parent is BladePsiDirective) {
            // The directive name is looked up without its leading @.
            val name = parent.name?.removePrefix("@") ?: return null
            // Custom directives are searched anew on every request; a name not found falls through
            // to the providers.
            val customDirectives = BladeCustomDirectivesSearch().search(sourceElement.project)
            if (customDirectives.containsKey(name)) {
                return arrayOf(customDirectives.getValue(name).element)
            }
        }

        // The first provider returning a non-empty array wins.
        for (provider in providers) {
            val res = provider.getGotoDeclarationTargets(sourceElement, offset)
            if (!res.isNullOrEmpty())
                return res
        }
        // Null when nothing resolves.
        return null
    }
}
