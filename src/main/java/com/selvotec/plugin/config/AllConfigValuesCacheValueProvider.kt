/*
 * Computes a map from each config key collected out of the PHP file's returned array literal to
 * that key's resolved string value. The map is cached by the platform's cached value machinery.
 * The file and the collector's reported dependencies become the cache's dependencies, so any
 * change to them recomputes the map. A file with no returned array yields an empty map that
 * depends on the file alone.
 */
package com.selvotec.plugin.config

import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.selvotec.plugin.common.helpers.getFirstReturningArrayExpression

internal class AllConfigValuesCacheValueProvider(
    private val phpFile: PhpFile,
    private val collector: ConfigKeyCollector,
    private val stringValueDepth: Int
): CachedValueProvider<Map<String, String>> {
    override fun compute(): CachedValueProvider.Result<Map<String, String>> {
        val returningArray = phpFile.getFirstReturningArrayExpression()
            ?: return CachedValueProvider.Result.create(emptyMap(), phpFile)

        // Starts with just the file and is passed to the resolver for each value, so the resolver
        // can add elements it reads.
        val dependencies = mutableSetOf<Any>(phpFile)

        // A key whose value does not resolve to a string is kept with an empty string rather than
        // dropped.
        val configKeyValues = collector.collectKeys("", returningArray, stringValueDepth + 1) { key: String, element: ArrayHashElement ->
            key to (getConfigStringValueResolver().recursiveGet(element.value, stringValueDepth + 1, dependencies) ?: "")
        }

        return CachedValueProvider.Result.create(configKeyValues.value.toMap(), dependencies + configKeyValues.dependencies)
    }

    /**
     * Equality and hashCode use only the collector, so providers for different files or depths
     * compare equal when they share a collector.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other !is AllConfigValuesCacheValueProvider) {
            false
        } else {
            this.collector == other.collector
        }
    }

    override fun hashCode(): Int {
        return this.collector.hashCode()
    }
}
