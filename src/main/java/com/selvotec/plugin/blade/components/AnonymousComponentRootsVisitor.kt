/*
 * Finds the anonymous Blade component directories that service providers register, by walking each
 * provider's PSI for `anonymousComponentNamespace` and `anonymousComponentPath` calls.
 * `getProjectInfo` runs a fresh visitor per provider class and caches its `Result` per provider.
 * It then merges all the per-provider lists into one `Result`. Each visitor fills its own lists
 * and dependency set while walking, and `result` must be read only after the walk finishes.
 */
package com.selvotec.plugin.blade.components

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.lorlalin.plugin_pack.strings.getParsedFilePath

class AnonymousComponentRootsVisitor : PsiRecursiveElementWalkingVisitor() {
    companion object {
        /**
         * Each provider's roots come from the cache or a new walk, and `checkProcessCancelled`
         * runs before each one, so a long scan can be interrupted between providers.
         */
        fun getProjectInfo(project: Project): Result {
            val phpIndex = PhpIndex.getInstance(project)

            val serviceProviders = phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider)
            val roots = serviceProviders.map { serviceProvider ->
                checkProcessCancelled()

                // The cache is keyed by the provider class, so a provider is only walked again
                // after the cached value is invalidated.
                anonymousComponentRootsCache.getCachedValue(serviceProvider, object : CachedValueProvider<Result> {
                    override fun compute(): CachedValueProvider.Result<Result> {
                        val visitor = AnonymousComponentRootsVisitor()
                        serviceProvider.acceptChildren(visitor)

                        // Besides the resolved strings' own dependencies, the provider itself is a
                        // dependency, so editing the provider class invalidates its entry.
                        return CachedValueProvider.Result.create(
                            visitor.result,
                            visitor.dependencies + serviceProvider,
                        )
                    }
                })
            }

            return Result(
                roots.flatMap { it.componentNamespacedViewRoots },
                roots.flatMap { it.simpleRoots },
            )
        }

        private val anonymousComponentRootsCache =
            PsiElementCache<Result>("selvotec.blade_package_anonymous_component_roots")
        /**
         * One shared empty instance is returned for every provider that registers nothing.
         */
        private val emptyResult = Result(listOf(), listOf())
    }

    /**
     * Collects whatever each resolved argument string reports as its dependencies, for use as
     * cache dependencies.
     */
    val dependencies = mutableSetOf<Any>()

    private val collectedViewNamespaces = mutableListOf<Pair<String, String>>()
    private val simpleRoots = mutableListOf<Pair<String, String>>()

    override fun visitElement(element: PsiElement) {
        if (element is MethodReference) {
            when (element.name) {
                "anonymousComponentNamespace" -> {
                    val parameters = element.parameters
                    if (parameters.isEmpty()) return
                    val path = parameters[0].getStringValue() ?: return

                    // Convert the path to dotted view notation
                    val namespacePath = path.value
                        .replace('/', '.')
                        .trim('.')
                    val preferredPrefix = parameters.getOrNull(1)?.getStringValue()
                    // If no second argument resolves to a string, the dotted path itself serves as
                    // the namespace.
                    val namespace = preferredPrefix?.value ?: namespacePath
                    collectedViewNamespaces.add(namespace to namespacePath.getParsedFilePath())

                    dependencies.addAll(path.dependencies)
                    dependencies.addAll(preferredPrefix?.dependencies ?: listOf())
                    // Returning here skips `super.visitElement`, so the walk does not descend into
                    // the matched call's children.
                    return
                }
                "anonymousComponentPath" -> {
                    val parameters = element.parameters
                    if (parameters.isEmpty()) return
                    val path = parameters[0].getStringValue() ?: return
                    val preferredPrefix = parameters.getOrNull(1)?.getStringValue()
                    // Without a second argument, the root is stored with an empty prefix.
                    val namespace = preferredPrefix?.value ?: ""
                    simpleRoots.add(namespace to path.value.getParsedFilePath())

                    dependencies.addAll(path.dependencies)
                    dependencies.addAll(preferredPrefix?.dependencies ?: listOf())
                    return
                }
            }
        }

        // Every other element, including method calls with other names, is descended into
        // normally.
        super.visitElement(element)
    }

    /**
     * When anything was found, the `Result` wraps the visitor's own mutable lists rather than
     * copies of them.
     */
    val result: Result get() =
        if (collectedViewNamespaces.isEmpty() && simpleRoots.isEmpty())
            emptyResult
        else
            Result(collectedViewNamespaces, simpleRoots)

    data class Result(val componentNamespacedViewRoots: List<Pair<String, String>>, val simpleRoots: List<Pair<String, String>>)
}
