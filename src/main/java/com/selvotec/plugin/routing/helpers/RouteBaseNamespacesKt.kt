/*
 * Collects the default value of the namespace field, not a constant, from each subclass of
 * Laravel's RouteServiceProvider and caches each class's answer. The cache depends on the class
 * and on whatever the string value depends on. Classes without a string default cache null, which
 * mapNotNull then drops.
 */
@file:JvmName("RouteBaseNamespacesKt")

package com.selvotec.plugin.routing.helpers

import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStringValue

private val routeBaseNamespaceCache = PsiElementCache<String>("selvotec.route_base_namespace")

fun Project.getRouteBaseNamespaces(): List<String> {
	return PhpIndex.getInstance(this).getAllSubPhpClasses("\\Illuminate\\Foundation\\Support\\Providers\\RouteServiceProvider").mapNotNull {
		routeBaseNamespaceCache.getCachedValue(it) {
			it.findFieldByName("namespace", false)?.defaultValue?.getStringValue()?.let { namespace ->
				CachedValueProvider.Result.create(namespace.value, namespace.dependencies.plus(it))
			} ?: CachedValueProvider.Result.create(null, it)
		}
	}
}
