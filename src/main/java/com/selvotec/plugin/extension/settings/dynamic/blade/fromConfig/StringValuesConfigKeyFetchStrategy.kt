/*
 * Lists component names from the keys of the config file's componentKeys map, and turns a prefixed
 * component name into its config key.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

class StringValuesConfigKeyFetchStrategy : ConfigKeyFetchStrategy {
    override fun getComponentsFromConfigKeys(configFile: ComponentsConfigFile): Collection<String> {
        return configFile.componentKeys.keys
    }

    override fun getConfigKey(componentName: String, configFile: ComponentsConfigFile): String? {
        // Names without fullPrefix give null. For example, with prefix "x-", the name "x-card"
        // gives the key "card".
        if (!componentName.startsWith(configFile.fullPrefix)) return null

        return componentName.removePrefix(configFile.fullPrefix)
    }
}
