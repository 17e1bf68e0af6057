/*
 * Gathers the Laravel Passport scope names a project defines from three sources: Passport facade
 * calls inside service provider boot methods, scopes from the dynamic config, and JSON files
 * listed there. getAllScopes merges these, and getDefinitionElement looks up a scope's element in
 * that merged list. Results for each provider class are cached and depend on that class.
 */
package com.selvotec.plugin.packages.passport

import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.files.ProjectFile
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.getPackageIfEnabled

object LaravelPassportScopes {
    /**
     * A call counts only when its class reference resolves to one of these exact FQNs.
     */
    private val passportFacadeFqn = setOf("\\Passport", "\\Laravel\\Passport\\Passport")
    private val scopeRegisteringMethods = setOf("tokensCan", "setDefaultScope", "defaultScopes")

    /**
     * Cached per provider class, so an unchanged provider is not re-scanned.
     */
    private val cache = PsiElementCache<List<LaravelPassportScope>>("selvotec.cached.passport_scopes")

    fun getAllScopes(settings: LaravelIdeaSettings): List<LaravelPassportScope> {
        if (settings.getPackageIfEnabled(LaravelPassportPackage::class.java) == null) {
            return emptyList()
        }

        // distinctBy keeps the first scope of each name, so provider scopes win over config
        // scopes, and config scopes win over file scopes.
        return buildList {
            settings.phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider)
                .flatMapTo(this) { providerClass ->
                    checkProcessCancelled()
                    // The cached value depends on the provider class, so editing that class
                    // invalidates only its entry.
                    cache.getCachedValue(providerClass) {
                        CachedValueProvider.Result.create(collectScopesFromProvider(providerClass), providerClass)
                    }
                }
            settings.dynamicConfig.passportConfigScopes
               .mapTo(this) { LaravelPassportScope(it.first, it.second) }
            settings.dynamicConfig.passportConfigScopeFiles
                .flatMapTo(this) { loadScopesFromFile(settings, it) }
        }.distinctBy { it.name }
    }

    /**
     * Rebuilds the full scope list on each call and returns null when no scope has this name.
     */
    fun getDefinitionElement(settings: LaravelIdeaSettings, scope: String): PsiElement? =
        getAllScopes(settings).find { it.name == scope }?.element

    private fun collectScopesFromProvider(providerClass: PhpClass): List<LaravelPassportScope> {
        // Only a boot method declared on the class itself is scanned, not an inherited one.
        val boot = providerClass.findOwnMethodByName("boot") ?: return emptyList()

        return PsiTreeUtil.collectElementsOfType(boot, MethodReference::class.java)
            .filter { it.name in scopeRegisteringMethods && isPassportFacade(it) }
            .flatMap(::extractScopes)
    }

    private fun extractScopes(reference: MethodReference): List<LaravelPassportScope> {
        // The first argument must be an array literal; a variable or method call yields no scopes.
        val array = reference.getParameter(0) as? ArrayCreationExpression ?: return emptyList()

        return when (reference.name ?: return emptyList()) {
            // tokensCan takes a map of scope name to description
            "tokensCan" -> array.hashElements.mapNotNull { hash ->
                val key = hash.key ?: return@mapNotNull null
                // For example, tokensCan(['read' => 'Read data']) gives scope read with
                // description Read data, anchored at the key.
                val keyName = key.getStaticStringValue() ?: return@mapNotNull null
                LaravelPassportScope(keyName, hash.value?.getStaticStringValue(), key)
            }
            "setDefaultScope", "defaultScopes" -> array.getValues().mapNotNull {
                // Non-literal entries are dropped; each scope points at its own array value.
                it.getStaticStringValue()?.let { name -> LaravelPassportScope(name, null, it) }
            }
            else -> emptyList()
        }
    }

    /**
     * A file that yields no key-value map contributes no scopes.
     */
    private fun loadScopesFromFile(settings: LaravelIdeaSettings, filePath: String): List<LaravelPassportScope> =
        ProjectFile.getJsonKeyValues(settings, filePath)?.map { LaravelPassportScope(it.key, it.value) }.orEmpty()

    private fun isPassportFacade(ref: MethodReference): Boolean =
        (ref.classReference as? ClassReference)?.fqn in passportFacadeFqn
}
