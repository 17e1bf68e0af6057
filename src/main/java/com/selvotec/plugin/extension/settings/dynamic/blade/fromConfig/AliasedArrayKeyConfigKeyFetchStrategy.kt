/*
 * Maps between aliases and config keys: each entry whose key ends in the suffix holds an alias,
 * and that key without the suffix names the component.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

class AliasedArrayKeyConfigKeyFetchStrategy(private val suffix: String) : ConfigKeyFetchStrategy {
    override fun getComponentsFromConfigKeys(configFile: ComponentsConfigFile): Collection<String> {
        return configFile.componentKeys
            .filter { it.key.endsWith(suffix) }
            .values.filterNotNull()
    }

    override fun getConfigKey(componentName: String, configFile: ComponentsConfigFile): String? {
        if (!componentName.startsWith(configFile.fullPrefix)) {
            return null
        }

        // Example with fullPrefix "p-" and suffix ".alias": "p-btn" becomes "btn", the entry
        // "button.alias" = "btn" matches, and "button" is returned; a name without the prefix, or
        // with no matching alias, gives null.
        val componentName = componentName.removePrefix(configFile.fullPrefix)

        return configFile.componentKeys
            .filter { it.key.endsWith(suffix) }
            .filterValues { it == componentName }
            .entries.firstOrNull()?.key?.removeSuffix(suffix) ?: return null
    }
}
