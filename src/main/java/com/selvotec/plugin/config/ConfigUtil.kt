/*
 * Reads every config key and value from a PHP config file and caches one map per file. There are
 * two caches, one paired with the collector instance without dot keys and one with the instance
 * with dot keys. Both public functions delegate to the private function, which hands the cache a
 * provider holding the file, the collector and the depth.
 */
package com.selvotec.plugin.config

import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.stringValues.DeepStringValueResolver
import com.selvotec.plugin.common.stringValues.deepStringFunctions

/**
 * Dropping the "config" entry from deepStringFunctions means config calls are not followed while
 * resolving values.
 */
private val configStringValueResolver = DeepStringValueResolver(
    deepStringFunctions.filterKeys { it != "config" }
)

private val configCache = PsiElementCache<Map<String, String>>("selvotec.config_file_values")
private val configCacheKeyWithDots = PsiElementCache<Map<String, String>>("selvotec.config_file_values.with_dots")

fun PhpFile.getAllConfigKeyValues(stringValueDepth: Int = 0): Map<String, String> {
    return this.getAllConfigKeyValues(stringValueDepth, configCache, ConfigKeyCollector.INSTANCE_WITHOUT_DOT_KEYS)
}

fun PhpFile.getAllConfigKeyValuesWithDots(stringValueDepth: Int = 0): Map<String, String> {
    return this.getAllConfigKeyValues(stringValueDepth, configCacheKeyWithDots, ConfigKeyCollector.INSTANCE_WITH_DOT_KEYS)
}

private fun PhpFile.getAllConfigKeyValues(stringValueDepth: Int, cache: PsiElementCache<Map<String, String>>, collector: ConfigKeyCollector): Map<String, String> {
    return cache.getCachedValue(this, AllConfigValuesCacheValueProvider(this, collector, stringValueDepth))
}

fun getConfigStringValueResolver(): DeepStringValueResolver {
    return configStringValueResolver
}
