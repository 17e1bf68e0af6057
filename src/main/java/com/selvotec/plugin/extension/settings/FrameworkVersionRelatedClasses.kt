/*
 * Resolves PHP class names that depend on the Lumen flag or the framework version, and finds the
 * date class that a project registers through Date::use in its own service providers.
 * defaultDateClassFqn asks a shared cache about each service provider subclass, and that cache
 * fills itself through DateUseCacheProvider, which scans the class's boot method.
 */
package com.selvotec.plugin.extension.settings

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.cache.CacheProviderWithSettings
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.isNotInVendor
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.isCorrectFqn
import com.selvotec.plugin.common.stringValues.StringValue

class FrameworkVersionRelatedClasses(private val settings: LaravelIdeaSettings) {
    companion object {
        /**
         * Held in the companion object, so every instance of this class shares one cache.
         */
        private val dateUseCache = PsiElementCache<String>("selvotec.cached.provider_date_use")
    }

    // Uses the class passed to Date::use(...) in a service provider's boot method, if any
    val defaultDateClassFqn: String
        get() {
            val phpIndex = PhpIndex.getInstance(settings.project)
            // Returns the first provider, in index order, whose cached scan found a date class,
            // and scans no providers after it.
            phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider).forEach {
                dateUseCache.getCachedValue(it, DateUseCacheProvider(it, settings))?.let { dateFqn ->
                    return dateFqn
                }
            }

            // Fallback when no provider calls Date::use with a usable class name.
            return settings
                .frameworkClasses
                .carbonClassFqn
        }

    val uploadedFileFqn: String
        get() {
            return "\\Illuminate\\Http\\UploadedFile"
        }

    val consoleKernelFqn: String
        get() = when (settings.isLumen) {
            true -> "Laravel\\Lumen\\Console\\Kernel"
            false -> "Illuminate\\Foundation\\Console\\Kernel"
        }

    val eventServiceProviderFqn: String
        get() = when (settings.isLumen) {
            true -> "Laravel\\Lumen\\Providers\\EventServiceProvider"
            false -> "Illuminate\\Foundation\\Support\\Providers\\EventServiceProvider"
        }

    private val carbonClassFqn: String
        get() = when (settings.frameworkVersion().hasIlluminateCarbonClass()) {
            true -> "\\Illuminate\\Support\\Carbon"
            false -> "\\Carbon\\Carbon"
        }

    private class DateUseCacheProvider(
        private val phpClass: PhpClass,
        settings: LaravelIdeaSettings
    ) : CacheProviderWithSettings<String>(phpClass, settings) {
        override fun compute(): CachedValueProvider.Result<String> {
            var useDateFqn: StringValue? = null
            if (phpClass.isNotInVendor(settings)) {
                // Scans only the class's own boot method, not an inherited one, and only for
                // classes that are not in vendor.
                phpClass.findOwnMethodByName("boot")?.accept(object : PsiRecursiveElementWalkingVisitor() {
                    override fun visitElement(element: PsiElement) { when (element) {
                        is MethodReference -> {
                            if (element.name == "use") {
                                val dateClassFqn = element.parameters.firstOrNull()?.getStringValue()
                                val dateFacadeFqn = (element.classReference as? ClassReference)?.fqn

                                // Accepts the call only when its first argument resolves to a
                                // well-formed FQN string and the called class's short name is
                                // Date, e.g. Date::use("\\Carbon\\CarbonImmutable").
                                if (dateClassFqn?.value?.isCorrectFqn() == true && dateFacadeFqn?.getClassNameFromFqn() == "Date") {
                                    useDateFqn = dateClassFqn
                                }
                            }
                        }
                        else -> super.visitElement(element)
                    } }
                })
            }

            useDateFqn?.let { dateFqn ->
                CachedValueProvider.Result.create(dateFqn.value, dateFqn.dependencies + phpClass)?.let {
                    return it
                }
            }

            // A null result is still cached against the class, so a provider without a matching
            // call is not rescanned until the class changes.
            return CachedValueProvider.Result.create(
                null,
                phpClass
            )
        }
    }
}
