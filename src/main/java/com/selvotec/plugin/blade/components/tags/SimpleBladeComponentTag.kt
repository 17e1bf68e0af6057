/*
 * Unnamespaced tag whose full name is the settings tag prefix plus the name. The cleared name is
 * the bare name.
 */
package com.selvotec.plugin.blade.components.tags

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class SimpleBladeComponentTag(
    val name: String
) : BladeComponentTag {
    override fun getName(settings: LaravelIdeaSettings): String = "${settings.state.bladeComponentTagPrefix}$name"
    override fun getClearedName(): String = name
    override fun getLookupElement(settings: LaravelIdeaSettings, namespacePrefix: String): LookupElement? {
        // With tag prefix "x-" and name "button": after "x" it inserts "button", and with nothing
        // typed it inserts "x-button". Any other prefix hides the tag.
        if (namespacePrefix == "x") return SimpleLookup(name)
        if (namespacePrefix.isEmpty()) return SimpleLookup("${settings.state.bladeComponentTagPrefix}$name")
        return null
    }
}
