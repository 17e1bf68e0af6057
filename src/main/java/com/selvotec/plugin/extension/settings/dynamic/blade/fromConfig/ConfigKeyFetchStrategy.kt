/*
 * Translates in both directions between config entries and component names; a null key means no
 * match.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

interface ConfigKeyFetchStrategy {
    fun getComponentsFromConfigKeys(configFile: ComponentsConfigFile) : Collection<String>
    fun getConfigKey(componentName: String, configFile: ComponentsConfigFile): String?
}
