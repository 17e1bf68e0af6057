/*
 * Offers wire:* attribute names while an XML attribute is completed. The list depends on the tag
 * name and the Livewire version in the settings, and names the tag already has are left out.
 * Value-taking names go in as XmlAttributeLookup and bare flags as SimpleLookup, all with the
 * Livewire icon.
 */
package com.selvotec.plugin.blade.livewire

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.xml.XmlAttribute
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.lookups.XmlAttributeLookup
import icons.LaravelIcons

/** Completes the wire:* attribute names the project's Livewire version knows. */
class LivewireAttributesCompletion(private val livewireSettings: LivewireSettings) {
    fun complete(attribute: XmlAttribute, tagName: String, result: CompletionResultSet) {
        val version = livewireSettings.livewireVersion
        // These are the names already on the tag, so each suggestion shows up at most once per
        // tag; an attribute with no parent tag filters nothing out.
        val present = attribute.parent?.attributes?.mapTo(HashSet()) { it.name } ?: emptySet()

        // A Livewire component tag takes only a key and a bound model
        if (tagName.startsWith(livewireSettings.componentPrefix)) {
            // Component tags return early, so none of the version-gated names below are offered on
            // them.
            listOf("wire:key", "wire:model").filter { it !in present }.forEach { result.addElement(XmlAttributeLookup(it, LaravelIcons.livewire)) }
            return
        }

        val valued = mutableListOf("wire:model", "wire:click", "wire:submit", "wire:keydown", "wire:target", "wire:poll", "wire:init", "wire:key", "wire:confirm")
        val flags = mutableListOf("wire:loading", "wire:dirty", "wire:offline", "wire:ignore")
        // Versions where wire:model is deferred by default get the .live and .blur modifiers;
        // older ones get .defer and .lazy.
        valued += if (version.wireModelIsDeferredByDefault()) listOf("wire:model.live", "wire:model.blur") else listOf("wire:model.defer", "wire:model.lazy")
        if (version.hasWireNavigateAttribute()) flags += listOf("wire:navigate", "wire:transition", "wire:replace")
        if (version.hasWireCurrentAttribute()) valued += "wire:current"
        if (version.hasWireShowAndTextAndCloakAttributes()) {
            valued += listOf("wire:show", "wire:text")
            flags += "wire:cloak"
        }

        // Both lists drop names already present before they are added.
        valued.filter { it !in present }.forEach { result.addElement(XmlAttributeLookup(it, LaravelIcons.livewire)) }
        flags.filter { it !in present }.forEach { result.addElement(SimpleLookup(it, LaravelIcons.livewire)) }
    }
}
