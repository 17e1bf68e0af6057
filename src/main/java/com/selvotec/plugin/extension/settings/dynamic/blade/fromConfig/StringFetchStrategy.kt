/*
 * Reads a component's value stored directly under its key, for example "components.button" for
 * name "button" with the default components key.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

class StringFetchStrategy : FetchStrategy {
    override fun getStringValue(
        name: String,
        configFile: ComponentsConfigFile,
        fromConfig: BladeComponentsFromConfig
    ): String? {
        return configFile.configValues["${fromConfig.componentsKey}.$name"]
    }
}
