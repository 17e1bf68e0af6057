/*
 * Provides Livewire component names for string completion and for navigation from a string to the
 * component's sources, both through the project's LivewireSettings service. When that service is
 * missing or disabled, navigation returns null and completion adds nothing.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import icons.LaravelIcons

/** Completes Livewire component names in strings and goes to their sources. */
class LivewireComponentCompletion : StringCompletion {
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val livewireSettings = context.project.getService(LivewireSettings::class.java)?.takeIf { it.enabled() } ?: return null
        // The string's contents are the component name looked up, and each source found is one
        // navigation target.
        return livewireSettings.components.getComponentSources(target.contents)
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val livewireSettings = context.project.getService(LivewireSettings::class.java)?.takeIf { it.enabled() } ?: return
        // distinct keeps one lookup per name even when componentNames holds duplicates.
        livewireSettings.components.componentNames.distinct().forEach { set.addElement(SimpleLookup(it, LaravelIcons.livewire)) }
    }
}
