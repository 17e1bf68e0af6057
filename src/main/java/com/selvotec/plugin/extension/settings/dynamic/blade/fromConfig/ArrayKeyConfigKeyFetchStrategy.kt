/*
 * Maps between component names and config keys for components declared as arrays, where each
 * config key ends with a fixed suffix.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

// Components declared as arrays (`'alert' => ['class' => ..., 'view' => ...]`): the array key is the component name
class ArrayKeyConfigKeyFetchStrategy(private val suffix: String) : ConfigKeyFetchStrategy {
    override fun getComponentsFromConfigKeys(configFile: ComponentsConfigFile): Collection<String> {
        return configFile.componentKeys.keys
            .filter { it.endsWith(suffix) }
            .map { it.removeSuffix(suffix) }
    }

    override fun getConfigKey(componentName: String, configFile: ComponentsConfigFile): String? {
        // A name outside this config file's prefix belongs elsewhere, so it gives null.
        if (!componentName.startsWith(configFile.fullPrefix)) return null

        val configKey = componentName.removePrefix(configFile.fullPrefix)
        // With suffix "S", "prefix" + "alert" gives "alert" only when the key "alertS" exists.
        // Otherwise the result is null.
        return configKey.takeIf { configFile.componentKeys.containsKey(it + suffix) }
    }
}
