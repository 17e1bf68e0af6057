/*
 * Reads Blade component definitions from one config file and answers three questions: which
 * component names exist, and, for a given name, its class and its view. Each call re-reads the
 * file through the settings and builds the name prefix from the file's own values. The config key
 * strategy then translates between component names and config keys, while the two fetch strategies
 * read the class and view values for a key.
 */
package com.selvotec.plugin.extension.settings.dynamic.blade.fromConfig

import com.selvotec.plugin.config.getAllConfigKeyValuesWithDots
import com.selvotec.plugin.extension.customConfig.models.blade.FromConfig
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.addIfNotEmpty

class BladeComponentsFromConfig(
    private val settings: LaravelIdeaSettings,
    private val configFileName: String = "",
    internal val componentsKey: String = "components",
    private val prefixKey: String? = null,
    private val namespaceKey: String? = null,
    classFetch: FromConfig.Fetch = FromConfig.Fetch.DEFAULT,
    viewFetch: FromConfig.Fetch = FromConfig.Fetch.DEFAULT,
    aliasKey: String? = null,
) {
    private val classFetchStrategy: FetchStrategy = createStrategy(classFetch)
    private val viewFetchStrategy: FetchStrategy = createStrategy(viewFetch)

    /**
     * Priority order: a non-empty alias key wins, then an arrayKey class fetch, then an arrayKey
     * view fetch. For example, classFetch arrayKey "class" with no alias yields the suffix
     * ".class".
     */
    private val configKeyFetchStrategy: ConfigKeyFetchStrategy = when {
        !aliasKey.isNullOrEmpty() -> AliasedArrayKeyConfigKeyFetchStrategy(".$aliasKey")
        classFetch.type == "arrayKey" && classFetch.key.isNotEmpty() -> ArrayKeyConfigKeyFetchStrategy(".${classFetch.key}")
        viewFetch.type == "arrayKey" && viewFetch.key.isNotEmpty() -> ArrayKeyConfigKeyFetchStrategy(".${viewFetch.key}")
        else -> StringValuesConfigKeyFetchStrategy()
    }

    fun getNames(): List<String> {
        return getComponentsFromConfig()
    }

    /**
     * Both name lookups return null if the config file is missing or the name maps to no config
     * key; the key passed on is relative to componentsKey.
     */
    fun getBladeComponentClassFqnByName(name: String): String? {
        val configFile = getConfigFile() ?: return null
        val configKey = configKeyFetchStrategy.getConfigKey(name, configFile) ?: return null

        return classFetchStrategy.getStringValue(configKey, configFile, this)
    }

    fun getBladeComponentViewByName(name: String): String? {
        val configFile = getConfigFile() ?: return null
        val configKey = configKeyFetchStrategy.getConfigKey(name, configFile) ?: return null

        return viewFetchStrategy.getStringValue(configKey, configFile, this)
    }

    private fun getComponentsFromConfig(): List<String> {
        val configFile = getConfigFile() ?: return listOf()

        // Each key from the strategy is returned with fullPrefix, namespace then prefix,
        // prepended.
        return configKeyFetchStrategy
            .getComponentsFromConfigKeys(configFile)
            .map { configFile.fullPrefix + it }
    }

    private fun getConfigFile() : ComponentsConfigFile? {
        // Only the file whose name equals configFileName exactly is used; no match means no
        // components and null lookups.
        val configFile = settings.config
            .getFilesForKey(configFileName)
            .find { it.first == configFileName }
            ?.second ?: return null

        val configValues = configFile.getAllConfigKeyValuesWithDots()
        // A null prefixKey, or a key that is missing from the file, gives an empty string before
        // addIfNotEmpty runs; the same holds for namespace.
        val prefix = (prefixKey?.let { configValues[it] ?: "" } ?: "").addIfNotEmpty("-")
        val namespace = (namespaceKey?.let { configValues[it] ?: "" } ?: "").addIfNotEmpty("::")

        return ComponentsConfigFile(
            configFile,
            "$namespace$prefix",
            componentsKey,
            configValues
        )
    }

    private fun createStrategy(fetch: FromConfig.Fetch): FetchStrategy {
        // Any fetch type other than "string" or "arrayKey" yields a strategy that always returns
        // null.
        return when (fetch.type) {
            "string" -> StringFetchStrategy()
            "arrayKey" -> ArrayKeyFetchStrategy(fetch.key)
            else -> EmptyFetchStrategy()
        }
    }
}
