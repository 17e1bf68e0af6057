/*
 * Registers the Livewire string-parameter reference provider for PHP string literals, using a
 * pattern wrapped by LaravelIdeaEnabledCondition.baseCondition.
 */
package com.selvotec.plugin.blade

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.livewire.completion.Livewire
import com.selvotec.plugin.blade.livewire.providers.LivewireStringParameterReferenceProvider
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition
import com.lorlalin.plugin_pack.linkedListOf

class BladeReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // Each provider in the list is registered against the same pattern. The lambda defers
        // reading Livewire.references until the provider calls it, rather than reading it at
        // registration.
        linkedListOf(LivewireStringParameterReferenceProvider { Livewire.references })
            .forEach { provider->
                registrar.registerReferenceProvider(LaravelIdeaEnabledCondition.baseCondition(StringLiteralExpression::class.java), provider)
            }
    }
}
