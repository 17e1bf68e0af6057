/*
 * Works out the route group settings that apply to a whole route file: namespace, route-name
 * prefix and URL prefix. getRouteInfo first uses the cached result of a RoutePhpDocVisitor pass
 * over the children of the file's first element. It falls back to the per-file entries in
 * LaravelIdeaSettings only when that pass yields no group info. RouteFileInfo wraps the optional
 * RouteGroupInfo with a confidence flag and supplies empty defaults when the group is missing.
 */
package com.selvotec.plugin.routing.helpers

import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.RouteGroupInfo

class RouteFileInfo(val info: RouteGroupInfo?, val confident: Boolean) {
	companion object {
		/**
		 * Has no info and is not confident; it is the only unconfident value built in this file.
		 */
		val EMPTY = RouteFileInfo(null, false)
	}

	val namespace: Fqn
		get() = info?.namespace ?: Fqn.EMPTY
	val prefix: String
		get() = info?.routeNamePrefix ?: ""
	val controller: String?
		get() = info?.controller

	/**
	 * A confident result with null info still counts as empty here, so getRouteInfo then goes on
	 * to the settings.
	 */
	fun isNotEmpty(): Boolean {
		return info != null
	}
}

private val routeFilePhpDocCacheKey = PsiElementCache<RouteFileInfo>("selvotec.route_php_doc_info")

fun PsiFile.getRoutePhpDocInfo(): RouteFileInfo {
    return routeFilePhpDocCacheKey.getCachedValue(this) {
        val visitor = RoutePhpDocVisitor()
        firstChild?.acceptChildren(visitor)

        // Group info is built only when the visitor found a namespace, a name prefix or a
        // non-empty URL prefix.
        val result = if (visitor.namespace == null && visitor.prefix == null && !visitor.urlPrefix.isNotEmpty()) {
            RouteFileInfo(null, true)
        } else {
            RouteFileInfo(
                RouteGroupInfo(
                    Fqn((visitor.namespace ?: "").replace('/', '\\').getNormalizedNamespace()),
                    visitor.prefix ?: "",
                    visitor.urlPrefix
                ),
                true
            )
        }

        // The cached result depends only on this file, so it is recomputed after the file changes.
        CachedValueProvider.Result.create(result, this)
    }
}

fun PsiFile.getRouteInfo(): RouteFileInfo {
    val rpdi = getRoutePhpDocInfo()
    if (rpdi.isNotEmpty()) return rpdi

    val laravelIdeaSettings = LaravelIdeaSettings.getInstance(project)

    // A file outside the project path, or one with no configured route file entry, gets EMPTY.
    val inProjectPath = laravelIdeaSettings.getInProjectPath(this) ?: return RouteFileInfo.EMPTY

    val fileInfo = laravelIdeaSettings.routeFiles.routeFiles.getFileInfo(inProjectPath) ?: return RouteFileInfo.EMPTY

    return RouteFileInfo(fileInfo, true)
}
