/*
 * Links a string inside a Livewire component class to one of that class's properties and offers
 * those properties as completions. The project's Livewire settings supply the properties for the
 * stored class. If the settings, components or parameters are absent, resolution gives null and
 * completion gives nothing.
 */
package com.selvotec.plugin.blade.livewire.completion

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.livewire.LivewireSettings
import com.selvotec.plugin.blade.livewire.completion.componentParts.LivewireComponentClassParameters
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.references.RangedReference

class LivewireCurrentComponentPropertyReference(
    target: CompletionTarget,
    private val phpClass: PhpClass,
    private val duplicateFinder: DuplicateFinder,
    private val lookupElementFactory: StringLiteralLookupElementFactory,
) : RangedReference(target) {
    /**
     * Matches the target's text against the property names, giving null when none matches.
     */
    override fun resolve() = getParameters()?.getElementByName(target.contents)

    override fun getCanonicalText() = "Livewire component property"

    override fun getVariants(): Array<Any> {
        val parameters = getParameters()?.all() ?: return arrayOf()
        val duplicates = duplicateFinder.findDuplicates(target)
        // Subtracts duplicates before building lookups, so each offered name is one the duplicate
        // finder did not report.
        return (parameters - duplicates).map { lookupElementFactory.create(it, target) }.toTypedArray()
    }

    private fun getParameters(): LivewireComponentClassParameters? {
        val project = target.element.project
        return LivewireSettings.getInstance(project)?.components?.getComponentClassParameters(phpClass)
    }
}
