/*
 * Collects the route files that PHP code under a given element registers, each paired with the
 * route group info in effect at that spot, plus the dependencies met while resolving strings and
 * group info. getProviderInfo creates a fresh list and set and walks the element's children with a
 * new visitor that appends into both. It then returns them. Include expressions and calls named
 * group, hasRoutes, hasRoute or loadRoutesFrom may each add entries.
 */
package com.selvotec.plugin.routing.project

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.Include
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.stringValues.deepStringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.lorlalin.plugin_pack.strings.addSuffix
import com.lorlalin.plugin_pack.strings.clearFileName
import com.lorlalin.plugin_pack.strings.getParsedFilePath

class RouteProviderVisitor private constructor(
    private val settings: LaravelIdeaSettings,
    private val files: MutableList<Pair<String, RouteGroupInfo>>,
    private val dependencies: MutableSet<Any>
) : PsiRecursiveElementWalkingVisitor() {
    companion object {
        fun getProviderInfo(
            settings: LaravelIdeaSettings,
            element: PsiElement
        ): Pair<List<Pair<String, RouteGroupInfo>>, Set<Any>> {
            val files = mutableListOf<Pair<String, RouteGroupInfo>>()
            val dependencies = mutableSetOf<Any>()
            // acceptChildren visits only the children, so the element passed in is never itself
            // processed.
            element.acceptChildren(RouteProviderVisitor(settings, files, dependencies))

            return Pair(files, dependencies)
        }
    }

    override fun visitElement(element: PsiElement) {
        // A true result skips this call's subtree; otherwise the walk continues into nested calls
        // and includes.
        if (element is MethodReference && processMethod(element)) return

        if (element is Include) {
            // An include whose argument does not resolve to a string adds nothing, but its
            // children are still walked.
            element.argument.getStringValue()?.let {
                addFile(it.value, it.dependencies, getElementGroupInfo(element))
            }
        }

        super.visitElement(element)
    }



    /**
     * @return false to traverse child elements
     */
    private fun processMethod(methodReference: MethodReference): Boolean {
        val name = methodReference.name ?: return false

        when (name) {
            "group" -> {
                val groupMethodInfo = getElementGroupInfo(methodReference)
                // The path comes from the last argument; if that is no resolvable string, such as
                // a closure, the call is walked without adding an entry.
                methodReference.parameters.lastOrNull()?.getStringValue()?.let {
                    addFile(it.value, it.dependencies, groupMethodInfo)
                    return false
                }
            }
            "hasRoutes", "hasRoute" -> {
                methodReference.parameters
                    .mapNotNull { it.getStringValue() }
                    .forEach {
                        // Inside a class whose namespace ends in \Providers the path climbs two
                        // folders from the file's folder, otherwise one; e.g. "web" called from
                        // app/Providers becomes that folder's in-project path +
                        // "/../../routes/web" with the .php suffix.
                        val classFqn = PsiTreeUtil.getParentOfType(methodReference, PhpClass::class.java)?.getFqnObject()
                        val pathToRoutes = if (classFqn != null && classFqn.namespace.value.endsWith("\\Providers")) {
                                "/../../routes/"
                            } else {
                                "/../routes/"
                            }

                        // If the folder has no in-project path, the argument is skipped.
                        settings.getInProjectPath(methodReference.containingFile?.parent)?.let {projectPath ->
                            addFile(projectPath + pathToRoutes + it.value.addSuffix(".php"), it.dependencies, getElementGroupInfo(methodReference))
                        }
                    }

                return false
            }
            "loadRoutesFrom" -> {
                methodReference.parameters.firstOrNull().getStringValue()?.let {
                    addFile(it.value, it.dependencies, getElementGroupInfo(methodReference))
                }

                // The only branch returning true, so this call's arguments are never walked, even
                // when no string was found.
                return true
            }
        }

        return false
    }

    private fun getElementGroupInfo(psiElement: PsiElement): RouteGroupInfo {
        // Dependencies of the found info go into the shared set even if the caller then adds no
        // file.
        val methodRouteGroupInfo = settings.dynamicConfig.routing
            .getGroupCallFullRouteInfo(psiElement, settings, deepStringValueResolver)

        return if (methodRouteGroupInfo != null) {
            dependencies.addAll(methodRouteGroupInfo.dependencies)
            methodRouteGroupInfo.value
        } else {
            RouteGroupInfo.EMPTY
        }
    }

    private fun addFile(filePath: String, deps: Collection<Any>, info: RouteGroupInfo) {
        // The list keeps duplicates, so a file registered twice appears twice.
        files += getParsedFilePath(filePath.clearFileName()) to info
        dependencies.addAll(deps)
    }
}
