/*
 * Holds settings for reading Blade components from a config file. On register it passes them into
 * a new BladeComponentsFromConfig and adds that to the context's dynamic config list. The string
 * values are read when register runs, so later edits do not reach the added entry.
 */
package com.selvotec.plugin.extension.customConfig.models.blade

import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig.BladeComponentsFromConfig

class FromConfig : DynamicConfigRegistrar {
    var configFileName = ""
    var componentsKey = "components"
    var prefixKey = "prefix"
    var namespaceKey = "namespace"

    var classFetch = Fetch("string")
    var viewFetch = Fetch("empty")
    var aliasKey: String? = null

    override fun register(context: RegistrarContext) {
        context.dynamicConfig.bladeComponentsFromConfig.add(BladeComponentsFromConfig(context.settings,
            configFileName,
            componentsKey,
            prefixKey,
            namespaceKey,
            classFetch,
            viewFetch,
            aliasKey
        ))
    }

    /**
     * Pairs a type word with a key. Defaults are "string" and an empty key. DEFAULT is a single
     * instance with mutable fields, so changes to it are shared.
     */
    class Fetch(var type: String = "string", var key: String = "") {
        companion object {
            val DEFAULT = Fetch()
        }
    }
}
