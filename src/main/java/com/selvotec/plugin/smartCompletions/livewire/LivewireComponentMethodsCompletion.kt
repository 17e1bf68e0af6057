/*
 * Offers an empty public void method for each listed Livewire lifecycle hook the component class
 * does not declare itself. It does so only when the base classes include the plain or Volt
 * component class.
 */
package com.selvotec.plugin.smartCompletions.livewire

import com.intellij.codeInsight.completion.CompletionResultSet
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.smartCompletions.SmartClassMethodsCompletion
import com.selvotec.plugin.smartCompletions.lookups.EmptyVoidMethodLookup

/** Lifecycle hooks of a Livewire component that the class does not have yet */
object LivewireComponentMethodsCompletion : SmartClassMethodsCompletion {
    private val componentClasses = setOf("\\Livewire\\Component", "\\Livewire\\Volt\\Component")
    /**
     * Items are added in this order, so a component that already has mount gets the other six.
     */
    private val lifecycleHooks = listOf("mount", "boot", "booted", "hydrate", "dehydrate", "rendering", "rendered")

    override fun addCompletions(phpClass: PhpClass, baseClasses: List<String>, settings: LaravelIdeaSettings, set: CompletionResultSet) {
        // Base class names must match exactly as written here, leading backslash included.
        if (baseClasses.none { it in componentClasses }) return

        lifecycleHooks
            .filter { phpClass.findOwnMethodByName(it) == null }
            .forEach { set.addElement(EmptyVoidMethodLookup(settings, it, "public")) }
    }
}
