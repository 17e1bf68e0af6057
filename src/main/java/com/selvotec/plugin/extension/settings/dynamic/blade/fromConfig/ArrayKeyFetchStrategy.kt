/*
 * Reads one field of a component's array entry, the config value at componentsKey.name.key.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

class ArrayKeyFetchStrategy(private val key: String) : FetchStrategy {
    override fun getStringValue(
        name: String,
        configFile: ComponentsConfigFile,
        fromConfig: BladeComponentsFromConfig
    ): String? {
        // For key "class" and name "button", with the default components key, this looks up
        // "components.button.class".
        return configFile.configValues["${fromConfig.componentsKey}.$name.$key"]
    }
}
