/*
 * Wraps one named Key so callers can cache a computed value on a PSI element or on the project,
 * and can scan service-provider classes using per-class cached results. The
 * processServiceProviders overloads compute or reuse each class's value, pass it to a mapping
 * function and stop at the first non-null answer.
 */
package com.selvotec.plugin.common.cache

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses

@Suppress("unused")
class PsiElementCache<T>(keyName: String) {
    private val key = Key<CachedValue<T>>(keyName)

    fun getCachedValue(element: PsiElement, calculate: CachedValueProvider<T>): T {
        return CachedValuesManager.getCachedValue(element, key, calculate)
    }

    fun getCachedValue(project: Project, calculate: CachedValueProvider<T>): T {
        // The project itself is the data holder here, and the manager's trackValue flag is off.
        return CachedValuesManager.getManager(project).getCachedValue(project, key, calculate, false)
    }

    fun <E> processServiceProviders(
        project: Project,
        cacheProvider: (PhpClass) -> CachedValueProvider<T>,
        value: (T, PhpClass) -> E?
    ): E? {
        return processServiceProviders(PhpIndex.getInstance(project), cacheProvider, value)
    }

    fun <E> processServiceProviders(
        phpIndex: PhpIndex,
        cacheProvider: (PhpClass) -> CachedValueProvider<T>,
        value: (T, PhpClass) -> E?
    ): E? {
        // Classes are visited in the order getAllSubPhpClasses returns them; if there are none, or
        // every mapping yields null, the result is null.
        for (phpClass in phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider)
        ) {
            val v = value(getCachedValue(phpClass, cacheProvider(phpClass)), phpClass)

            if (v != null) {
                return v
            }
        }

        return null
    }
}
