/*
 * Builds a map from project route file paths to the RouteGroupInfo that applies to routes in that
 * file, and wraps it for lookups. On Lumen, getProjectInfo seeds the map from bootstrap/app.php.
 * Otherwise it seeds the map from every service provider subclass and, on framework versions that
 * use it, from the bootstrap app file. It then keeps scanning newly added files for further route
 * files until a pass loads none.
 */
package com.selvotec.plugin.routing.project

import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.RouteGroupInfo
import java.util.concurrent.ConcurrentHashMap

class ProjectRouteFiles(val files: Map<String, RouteGroupInfo>) {
    fun getFileInfo(filePath: String) = files[filePath]

    /**
     * Holds the distinct non-empty group infos across all files; empty infos are left out.
     */
    val possiblePrefixes = files.values.filter { !it.isEmpty }.toSet()

    companion object {
        private val EMPTY = ProjectRouteFiles(emptyMap())

        fun getProjectInfo(settings: LaravelIdeaSettings): ProjectRouteFiles {
            // A ConcurrentHashMap lets the loop below add entries while iterating without a
            // ConcurrentModificationException; keys added during a pass may be missed in that
            // pass, which the outer loop covers.
            val result = ConcurrentHashMap<String, RouteGroupInfo>()
            if (settings.isLumen) {
                // read routes from bootstrap file
                val appFile = settings.getProjectPsiFile("bootstrap/app.php") ?: return EMPTY
                result.putAll(getRouteInfo(settings, appFile, RouteGroupInfo.EMPTY))
            } else {
                // find all service provider classes
                PhpIndex.getInstance(settings.project).getAllSubPhpClasses(FrameworkClasses.serviceProvider)
                    .flatMap {
                        // Checked once per provider class so that a long index scan can be
                        // cancelled.
                        checkProcessCancelled()
                        RouteProviderVisitor.getProviderInfo(settings, it).first
                    }.forEach {
                        result += it
                    }

                if (settings.frameworkVersion().usesBootstrapAppFile()) {
                    val appFile = settings.getProjectPsiFile("bootstrap/app.php")
                    if (appFile != null) {
                        result.putAll(BootstrapAppCacheProvider.getRoutes(appFile, settings))
                    }
                }
            }

            if (result.isEmpty()) {
                result["routes/web.php"] = RouteGroupInfo.EMPTY
            }

            val alreadyProcessedFiles = mutableSetOf<String>()
            // search for routes included from already processed files
            var hasNewEntries = true
            while (hasNewEntries) {
                hasNewEntries = false
                for ((fileName, routeInfo) in result) {
                    // Each path is handled at most once, including paths whose file cannot be
                    // loaded, so the loop ends after a pass that loads no new file.
                    if (!alreadyProcessedFiles.add(fileName)) {
                        continue
                    }
                    val appFile = settings.getProjectPsiFile(fileName) ?: continue
                    hasNewEntries = true
                    // Included files get this file's info combined with their own module info via
                    // +; for example, routes/web.php seeded with RouteGroupInfo.EMPTY passes EMPTY
                    // plus each module.
                    result.putAll(getRouteInfo(settings, appFile, routeInfo))
                }
            }

            return ProjectRouteFiles(result)
        }

        private fun getRouteInfo(
            settings: LaravelIdeaSettings,
            element: PsiElement,
            baseInfo: RouteGroupInfo
        ): List<Pair<String, RouteGroupInfo>> {
            return RouteProviderVisitor.getProviderInfo(settings, element)
                .first.map { (file, module) ->
                    file to baseInfo + module
                }
        }
    }
}
