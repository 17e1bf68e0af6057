/*
 * Namespaced tag that never uses the global tag prefix. Both names are namespace::name.
 */
package com.selvotec.plugin.blade.components.tags

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class NamespacedBladeComponentTagWithoutPrefix(
    val name: String,
    val namespace: String
) : BladeComponentTag {
    override fun getName(settings: LaravelIdeaSettings): String = "$namespace::$name"
    override fun getClearedName(): String = "$namespace::$name"
    override fun getLookupElement(settings: LaravelIdeaSettings, namespacePrefix: String): LookupElement? {
        if (namespacePrefix.isEmpty()) return SimpleLookup("$namespace::$name")
        // A typed prefix equal to the namespace inserts ":name". Unlike the prefixed class, "x"
        // and prefix+namespace are not matched.
        if (namespace == namespacePrefix) return SimpleLookup(":$name")
        return null
    }
}
