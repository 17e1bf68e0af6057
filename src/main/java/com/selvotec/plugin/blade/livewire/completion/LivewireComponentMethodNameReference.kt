/*
 * Resolves a string naming a Livewire component method and lists the available method names, both
 * taken from the component that the enclosing method call refers to.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.references.RangedReference
import icons.LaravelIcons

class LivewireComponentMethodNameReference(
    target: CompletionTarget,
    private val methodReference: MethodReference
) : RangedReference(target) {
    /**
     * Computed on every access, so resolve and getVariants each query the wrapper again; null
     * means no component was found.
     */
    private val methods: BladeComponentParameters? get() = LivewireTestingClassWrapper.getComponentMethods(methodReference)

    override fun resolve(): PsiElement? {
        return methods?.getElementByName(target.contents)
    }

    override fun getCanonicalText(): String = "Livewire component method"

    /**
     * A null methods value gives an empty array.
     */
    override fun getVariants(): Array<Any> {
        return this.methods
            ?.all()
            ?.map { SimpleLookup(it, LaravelIcons.livewire) }
            ?.toTypedArray()
            ?: emptyArray()
    }
}
