/*
 * Wraps a list of PHP methods sorted by name and looks up their return types through two caches: a
 * per-instance map keyed by method name, and a shared PSI element cache.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent.methods

import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.common.cache.PsiElementCache
import com.lorlalin.plugin_pack.strings.getAllBefore
import java.util.concurrent.ConcurrentHashMap

class MethodsCollection(methods: List<Method>) {
    val methodsWithNames = methods.map { it.name to it }.sortedBy { it.first }
    private val typesCache = ConcurrentHashMap<String, List<String>>()

    // Return types of the method with generic parameters stripped, cached per method name
    fun getType(methodName: String, method: Method): List<String> {
        // The map is keyed by name alone, so after the first call for a name, later calls with
        // that name return the stored list whatever `method` is passed.
        return typesCache.getOrPut(methodName) {
            cache.getCachedValue(method) {
                CachedValueProvider.Result.create(method.type.types.map { it.getAllBefore('<') }, method)
            }
        }
    }
}

/**
 * Created once at file level, so every `MethodsCollection` instance shares this cache.
 */
private val cache = PsiElementCache<List<String>>("selvotec.builder_method_types2")
