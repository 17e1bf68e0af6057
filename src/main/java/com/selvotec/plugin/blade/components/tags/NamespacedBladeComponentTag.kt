/*
 * Namespaced tag whose full name is the settings tag prefix, then namespace::name, while the
 * cleared name drops that prefix. The companion chooses which of four tag classes a view source
 * builds.
 */
package com.selvotec.plugin.blade.components.tags

import com.intellij.codeInsight.lookup.LookupElement
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class NamespacedBladeComponentTag(
    val name: String,
    val namespace: String
) : BladeComponentTag {
    override fun getName(settings: LaravelIdeaSettings): String {
        val prefix = settings.state.bladeComponentTagPrefix
        return "$prefix$namespace::$name"
    }
    override fun getClearedName(): String = "$namespace::$name"
    override fun getLookupElement(settings: LaravelIdeaSettings, namespacePrefix: String): LookupElement? {
        // With tag prefix "x-", namespace "pkg" and name "alert": an empty prefix inserts
        // "x-pkg::alert", and "x" inserts "pkg::alert". Both "pkg" and "x-pkg" insert ":alert".
        // The "x" check comes before the namespace checks, so a namespace literally named "x" gets
        // "x::alert".
        if (namespacePrefix.isEmpty()) return SimpleLookup("${settings.state.bladeComponentTagPrefix}$namespace::$name")
        if (namespacePrefix == "x") return SimpleLookup("$namespace::$name")
        if (namespace == namespacePrefix) return SimpleLookup(":$name")
        if (settings.state.bladeComponentTagPrefix + namespace == namespacePrefix) return SimpleLookup(":$name")
        return null
    }

    companion object {
        /**
         * An empty namespace selects an unnamespaced class. The flag selects the variant that
         * never reads the global tag prefix. This gives four outcomes.
         */
        fun create(name: String, namespace: String, ignoreBladeComponentTagPrefix: Boolean = false): BladeComponentTag = when {
            namespace.isEmpty() -> if (ignoreBladeComponentTagPrefix) {
                SimpleBladeComponentTagWithoutPrefix(name)
            } else {
                SimpleBladeComponentTag(name)
            }

            else -> if (ignoreBladeComponentTagPrefix) {
                NamespacedBladeComponentTagWithoutPrefix(name, namespace)
            } else {
                NamespacedBladeComponentTag(name, namespace)
            }
        }
    }
}
