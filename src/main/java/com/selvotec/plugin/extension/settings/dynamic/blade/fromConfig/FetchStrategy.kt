/*
 * Reads a string value for a component's config key, which is relative to componentsKey.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

interface FetchStrategy {
    fun getStringValue(
        name: String,
        configFile: ComponentsConfigFile,
        fromConfig: BladeComponentsFromConfig
    ): String?
}
