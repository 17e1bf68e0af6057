/*
 * Computes, for one service-provider class, a map from model class FQN to the observer names
 * passed to its Model::observe(...) calls, found by walking the class's PSI tree. As a
 * CachedValueProvider it returns that map together with the elements it depends on, so the cached
 * map can be rebuilt when they change.
 */
package com.selvotec.plugin.eloquent.relatedClasses

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getStringValue

internal class ServiceProviderObservers(private val phpClass: PhpClass) : CachedValueProvider<Map<String, List<String>>> {

    override fun compute(): CachedValueProvider.Result<Map<String, List<String>>> {
        val observers = mutableMapOf<String, MutableList<String>>()
        // The provider class itself is a dependency, so editing it invalidates the map; the string
        // values' own dependencies are added as they are found.
        val dependencies: MutableSet<Any> = mutableSetOf(phpClass)

        // Collects `Model::observe(...)` calls, mapping model FQN to observer class names
        phpClass.accept(object : PsiRecursiveElementWalkingVisitor() {
            override fun visitElement(element: PsiElement) {
                // Recursion continues only through elements that are not method references.
                if (element !is MethodReference) {
                    super.visitElement(element)
                    return
                }

                if (element.name == "observe") {
                    // Only calls made on a class reference count; calls on any other kind of
                    // receiver are skipped.
                    val classReference = element.classReference as? ClassReference ?: return

                    val modelClassFqn = classReference.fqn ?: return
                    // Parameters without a string value are dropped, and a call left with none
                    // adds nothing.
                    val observerClassFqn = element.parameters.mapNotNull(PsiElement::getStringValue)

                    if(observerClassFqn.isEmpty())
                        return

                    dependencies.addAll(observerClassFqn.flatMap { it.dependencies })
                    // Repeated calls for one model append to the same list, so duplicates remain.
                    observers.getOrPut(modelClassFqn, ::mutableListOf).addAll(observerClassFqn.map { it.value })
                }
            }
        })

        return CachedValueProvider.Result.create(observers, dependencies)
    }
}
