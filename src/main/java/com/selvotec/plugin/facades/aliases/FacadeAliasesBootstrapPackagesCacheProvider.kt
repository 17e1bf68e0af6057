/*
 * Builds a cached alias map from a file that returns an array of arrays. For each inner array, it
 * takes the nested "aliases" array and adds that array's string key/value entries to one shared
 * map. The result depends only on the file, and equality compares the file.
 */
package com.selvotec.plugin.facades.aliases

import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.selvotec.plugin.common.helpers.getFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStringKeyValues
import com.selvotec.plugin.common.helpers.getStringValue

class FacadeAliasesBootstrapPackagesCacheProvider(
        private val psiFile: PsiFile
) : CachedValueProvider<FacadeAliasesMap> {

    override fun compute(): CachedValueProvider.Result<FacadeAliasesMap> {

        val bootstrapCacheAliases = FacadeAliasesMap()

        // The result is null only when the file has no returned array. If no entry has aliases,
        // forEach still runs, so the result is an empty map.
        psiFile
                .getFirstReturningArrayExpression()
                ?.hashElements
                ?.mapNotNull { it.value as? ArrayCreationExpression }
                ?.mapNotNull { hashElement ->
                    hashElement
                            .hashElements
                            .find { it.key.getStringValue()?.value == "aliases" }
                            ?.value as? ArrayCreationExpression
                }
                ?.flatMap { it.getStringKeyValues().entries }
                ?.forEach {
                    // A later package's entry overwrites an earlier one for the same normalized
                    // alias.
                    bootstrapCacheAliases.addAlias(it.key, it.value)
                }
                ?: return CachedValueProvider.Result.create(null, psiFile)

        return CachedValueProvider.Result.create(bootstrapCacheAliases, psiFile)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return other is FacadeAliasesBootstrapPackagesCacheProvider &&
                this.psiFile == other.psiFile
    }

    override fun hashCode() = psiFile.hashCode()
}
