/*
 * Links a string argument to a parameter of the Livewire component behind a testing method call,
 * and offers those parameters as completions. LivewireTestingClassWrapper reads the parameters
 * from the stored method reference, and without them resolution and completion are empty.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.references.RangedReference

class LivewireComponentParameterNameReference(
    target: CompletionTarget,
    private val methodReference: MethodReference,
    private val duplicateFinder: DuplicateFinder,
    private val lookupElementFactory: StringLiteralLookupElementFactory,
) : RangedReference(target) {
    /**
     * Finds the parameter whose name equals the target's text, or null when nothing matches.
     */
    override fun resolve() = getParameters()?.getElementByName(target.contents)

    override fun getCanonicalText() = "Livewire component parameter"

    override fun getVariants(): Array<Any> {
        val parameters = getParameters()?.all() ?: return arrayOf()
        val duplicates = duplicateFinder.findDuplicates(target)
        // Removes reported duplicates first, so parameters a, b and c with a reported give lookups
        // for b and c only.
        return (parameters - duplicates).map { lookupElementFactory.create(it, target) }.toTypedArray()
    }

    private fun getParameters(): BladeComponentParameters? {
        return LivewireTestingClassWrapper.getComponentParameters(methodReference)
    }
}
