/*
 * Lists the callable methods of a Livewire component class, keyed by name, so Blade component
 * completion can suggest them and resolve one back to its PSI element.
 */
package com.selvotec.plugin.blade.livewire.completion.componentParts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.helperCodeGeneration.PhpClassMethodsFetch

class LivewireComponentClassMethods(
    private val phpClass: PhpClass,
): BladeComponentParameters {

    /**
     * The map is rebuilt on every call, so results follow the current PSI without caching.
     */
    override fun all() = getComponentClassMethods().keys

    override fun getElementByName(parameterName: String) = getComponentClassMethods()[parameterName]

    /**
     * Public dynamic methods are fetched with the configured component class passed in, and
     * associateBy keeps the last method for a repeated name; "mount" is removed because it is not
     * offered as a callable method.
     */
    private fun getComponentClassMethods(): Map<String, PsiElement> = PhpClassMethodsFetch(phpClass, setOf(LivewireSettings.componentClass.value))
            .publicDynamicMethods
            .associateBy { it.name }
            .filterKeys { it != "mount" }
}
