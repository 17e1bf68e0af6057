/*
 * Maps the complete value of a custom-config completion model to a string-completion provider for
 * Blade components, Livewire components or Blade icons. Each provider is wrapped in a
 * ReadyInstanceStringCompletionFactory and then in a CustomConfigInstanceCompletionRegistrar, so
 * the custom-config machinery can register it.
 */
package com.selvotec.plugin.blade.customConfig

import com.intellij.openapi.project.Project
import com.selvotec.plugin.blade.bladeIcons.BladeIconStringCompletion
import com.selvotec.plugin.blade.components.BladeComponentStringCompletion
import com.selvotec.plugin.blade.livewire.LivewireComponentCompletion
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionRegistrar
import com.selvotec.plugin.extension.customConfig.models.completion.CompletionsModel
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.extension.customConfig.models.completion.ReadyInstanceStringCompletionFactory
import com.selvotec.plugin.extension.customConfig.models.completion.registrars.CustomConfigInstanceCompletionRegistrar

class BladeCustomConfigCompletionContributor : CustomConfigCompletionContributor {
    override fun getCompletion(project: Project, model: CompletionsModel): CompletionRegistrar<*>? {
        // Matching is exact and case-sensitive. Any other value yields null, so this contributor
        // offers nothing for that model, and the project argument is not used.
        return when (model.complete) {
            "bladeComponent" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(BladeComponentStringCompletion()))
            "livewireComponent" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(LivewireComponentCompletion()))
            "bladeIcon" -> CustomConfigInstanceCompletionRegistrar(ReadyInstanceStringCompletionFactory(BladeIconStringCompletion()))
            else -> null
        }
    }
}
