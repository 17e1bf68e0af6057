/*
 * Fetch strategy for unsupported fetch types, where every lookup yields null.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

class EmptyFetchStrategy : FetchStrategy {
    override fun getStringValue(
        name: String,
        configFile: ComponentsConfigFile,
        fromConfig: BladeComponentsFromConfig
    ): String? {
        return null
    }
}
