/*
 * Collects the names a Livewire component accepts, mapped to the PSI elements that declare them,
 * from its public non-static fields, its mount parameters and the keys of the array returned by
 * its with method.
 */
package com.selvotec.plugin.blade.livewire.completion.componentParts

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.common.helpers.getRecursiveFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.helperCodeGeneration.PhpClassMethodsFetch

class LivewireComponentClassParameters(
    private val phpClass: PhpClass,
): BladeComponentParameters {

    override fun all() = getComponentClassParameters().keys

    override fun getElementByName(parameterName: String) = getComponentClassParameters()[parameterName]

    private fun getComponentClassParameters(): Map<String, PsiElement> {
        // Static and non-public fields are left out.
        val fields = PhpClassMethodsFetch(phpClass, setOf(LivewireSettings.componentClass.value))
            .fields
            .filter { it.modifier.isPublic && !it.modifier.isStatic }
            .map { it.name to it }

        // When mount exists, the result is its parameters plus the fields, and with() keys are not
        // included; toMap keeps the later pair, so a field overrides a mount parameter of the same
        // name.
        phpClass.findMethodByName("mount")?.also { method ->
            val parameters = method.parameters.map { it.name to it }
            return (parameters + fields).toMap()
        }

        // In the combined list, a with() key overrides a field of the same name because it comes
        // last.
        return (fields + mountParams + getWithMethodModels(phpClass)).toMap()
    }

    private val mountParams: List<Pair<String, PsiElement>>
        get() {
            val method = phpClass.findMethodByName("mount") ?: return emptyList()
            return method.parameters.map { it.name to it }
        }

    private fun getWithMethodModels(phpClass: PhpClass): List<Pair<String, PsiElement>> {
        // Only a with method declared on this class itself is read, not an inherited one.
        val method = phpClass.findOwnMethodByName("with") ?: return emptyList()
        val array = method.getRecursiveFirstReturningArrayExpression() ?: return emptyList()
        return array.hashElements.mapNotNull {
            // Entries with no key, or whose key does not resolve to a string, are dropped; for
            // example, return ['posts' => $this->items] maps "posts" to the $this->items
            // expression.
            val key = (it.key ?: return@mapNotNull null).getStringValue()?.value ?: return@mapNotNull null
            key to (it.value ?: return@mapNotNull null)
        }
    }

}
