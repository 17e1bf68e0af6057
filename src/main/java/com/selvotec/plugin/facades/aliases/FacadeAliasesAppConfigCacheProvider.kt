/*
 * Builds a cached map of facade aliases from a PHP config file that returns an array. It reads the
 * "aliases" entry of the first returned array and collects the string key/value pairs inside it.
 * When hardcoded aliases are enabled and that array calls defaultAliases, it also merges the pairs
 * found in the defaultAliases method of the indexed Facade class. The result depends on the file,
 * and also on the Facade class when that class's pairs are merged. Providers for the same file and
 * flag compare equal.
 */
package com.selvotec.plugin.facades.aliases

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringValue

class FacadeAliasesAppConfigCacheProvider(
        private val psiFile: PsiFile,
        private val facadeAliasesHardcoded: Boolean
) : CachedValueProvider<FacadeAliasesMap> {

    override fun compute(): CachedValueProvider.Result<FacadeAliasesMap> {

        val firstReturningArrayExpression = psiFile.getFirstReturningArrayExpression()
        val aliasesArray = firstReturningArrayExpression
                ?.hashElements
                ?.find { it.key?.getStringValue()?.value == "aliases" }
                ?.value
        // Without an "aliases" entry the result is null. It is still tied to the file, so an edit
        // that adds the entry recomputes it.
        if (aliasesArray == null) {
            return CachedValueProvider.Result.create(null, psiFile)
        }

        val appConfigAliases = FacadeAliasesMap().apply {
            // Hash elements are collected at any depth under the array, so pairs in nested arrays
            // are included too.
            merge(aliasesArray.getPairsFromArray())
        }
        if (!facadeAliasesHardcoded) {
            return CachedValueProvider.Result.create(appConfigAliases, psiFile)
        }
        // The call is matched by method name only, anywhere inside the aliases array, for example
        // Facade::defaultAliases()->merge([...]).
        val hasDefaultFacadesCall = PsiTreeUtil.collectElementsOfType(aliasesArray, MethodReference::class.java)
                .any { it.name == "defaultAliases" }

        if (!hasDefaultFacadesCall) {
            return CachedValueProvider.Result.create(appConfigAliases, psiFile)
        }

        val dependencies = mutableListOf<Any>()

        // Hardcoded pairs are merged after the config pairs, so a shared alias ends up pointing at
        // the hardcoded target.
        getHardcodedAliases(psiFile.project)?.also { (facadeClass, aliases) ->
            dependencies.add(facadeClass)
            appConfigAliases.merge(aliases)
        }
        // Adding the Facade class as a dependency makes edits to its defaultAliases recompute this
        // value.
        return CachedValueProvider.Result.create(appConfigAliases, dependencies.plus(psiFile))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return other is FacadeAliasesAppConfigCacheProvider &&
                this.facadeAliasesHardcoded == other.facadeAliasesHardcoded &&
                this.psiFile == other.psiFile
    }

    override fun hashCode(): Int {
        var result = psiFile.hashCode()
        result = 31 * result + facadeAliasesHardcoded.hashCode()
        return result
    }

    companion object {

        /**
         * Returns the first indexed class with this FQN that declares defaultAliases, together
         * with the string pairs found in that method. Returns null if no such class declares it.
         */
        fun getHardcodedAliases(project: Project): Pair<PhpClass, List<Pair<String, String>>>? {
            PhpIndex.getInstance(project).getClassesByFQN("\\Illuminate\\Support\\Facades\\Facade").forEach { facadeClass ->
                val methodDescriptor = facadeClass.findMethodByName("defaultAliases") ?: return@forEach

                return Pair(facadeClass, methodDescriptor.getPairsFromArray())
            }

            return null
        }

        private fun PsiElement.getPairsFromArray() =
                PsiTreeUtil.collectElementsOfType(this, ArrayHashElement::class.java)
                        .mapNotNull {
                            // A pair is dropped unless both its key and its value resolve to
                            // static strings.
                            val key = it.key?.getStaticStringValue() ?: return@mapNotNull null
                            val value = it.value?.getStaticStringValue() ?: return@mapNotNull null
                            return@mapNotNull Pair(key, value)
                        }
    }
}
