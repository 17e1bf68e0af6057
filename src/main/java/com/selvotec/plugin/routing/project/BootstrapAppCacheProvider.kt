/*
 * Finds route files declared in a bootstrap app file by walking its PSI tree for calls named
 * withRouting and reading their named arguments. getRoutes runs the visitor over the element's
 * children and returns the path-to-RouteGroupInfo pairs it collected. Web files get an empty URL,
 * and api files get a URL built from the API prefix. getAllFileStrings turns an argument into
 * parsed file paths, and the visitor also merges in what RouteProviderVisitor.getProviderInfo
 * reports for the same call.
 */
package com.selvotec.plugin.routing.project

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.Url
import com.lorlalin.plugin_pack.strings.getParsedFilePath

object BootstrapAppCacheProvider {
    fun getRoutes(psiElement: PsiElement, settings: LaravelIdeaSettings): List<Pair<String, RouteGroupInfo>> {
        val visitor = BootstrapAppRouteVisitor(settings)
        // acceptChildren starts at the children, so the passed element itself is never tested as a
        // withRouting call.
        psiElement.acceptChildren(visitor)
        return visitor.files
    }

    private class BootstrapAppRouteVisitor(private val settings: LaravelIdeaSettings) : PsiRecursiveElementWalkingVisitor() {
        /**
         * Pairs are appended in the order they are found and duplicate paths are kept;
         * ProjectRouteFiles loads them with putAll, so the last pair for a path wins there.
         */
        val files = mutableListOf<Pair<String, RouteGroupInfo>>()
        val dependencies = mutableSetOf<Any>()

        override fun visitElement(element: PsiElement) {
            if (element is MethodReference && element.name == "withRouting") {
                val apiFiles = mutableListOf<String>()
                // Stays "api" unless an apiPrefix argument resolves to a string, so api files with
                // no prefix argument get Url.create("api").
                var apiFilePrefix = "api"
                for (parameter in element.parameters) {
                    // Arguments are matched by their named-argument identifier; if no identifier
                    // is found, no branch matches.
                    when (ParameterListImpl.getNameIdentifier(parameter)?.text) {
                        "apiPrefix" -> {
                            val prefixValue = parameter.getStringValue()
                            if (prefixValue != null) {
                                dependencies.addAll(prefixValue.dependencies)
                                apiFilePrefix = prefixValue.value
                            }
                        }
                        "api" -> {
                            apiFiles.addAll(getAllFileStrings(parameter, dependencies))
                        }
                        "web" -> {
                            files.addAll(getAllFileStrings(parameter, dependencies).map {
                                it to RouteGroupInfo(Fqn.EMPTY, "", Url.EMPTY)
                            })
                        }
                    }
                    for (apiFile in apiFiles) {
                        files.add(apiFile to RouteGroupInfo(Fqn.EMPTY, "", Url.create(apiFilePrefix)))
                    }
                    val providerInfo = RouteProviderVisitor.getProviderInfo(settings, element)
                    files.addAll(providerInfo.first)
                    dependencies.addAll(providerInfo.second)
                }
                // Returning without calling super stops the walk from descending into this call's
                // arguments.
                return
            }
            super.visitElement(element)
        }
    }

    /**
     * An argument that is neither an array literal nor resolvable to a string yields an empty
     * list.
     */
    private fun getAllFileStrings(parameter: PsiElement, dependencies: MutableSet<Any>): List<String> {
        if (parameter is ArrayCreationExpression) {
            // The dependency set is handed to getStringValues rather than filled here, and each
            // resolved string goes through getParsedFilePath.
            return parameter.getStringValues(dependencies).map { it.value.getParsedFilePath() }
        }
        val routeFilePath = parameter.getStringValue()
        if (routeFilePath != null) {
            dependencies.addAll(routeFilePath.dependencies)
            return listOf(routeFilePath.value.getParsedFilePath())
        }
        return emptyList()
    }
}
