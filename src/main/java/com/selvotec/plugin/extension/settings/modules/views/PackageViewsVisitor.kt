/*
 * Scans PHP code for calls that register view locations, namespaces and file extensions, and
 * collects them as ProjectViewRoot entries and suffixes. Method references are dispatched by name:
 * loadViewsFrom, addNamespace and addLocation resolve their arguments to strings, and addExtension
 * records a suffix, with the last three counting only when checkViewFacade matches. Results
 * accumulate across walks, so PackageViews creates one instance per class.
 */
package com.selvotec.plugin.extension.settings.modules.views

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.helpers.getStringValues
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.VariableNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewInfo
import com.selvotec.plugin.extension.settings.modules.views.models.ProjectViewRoot
import com.selvotec.plugin.packages.getSpatieToolPackageName
import com.lorlalin.plugin_pack.strings.addPrefix
import com.lorlalin.plugin_pack.strings.getParsedFilePath

class PackageViewsVisitor(private val settings: LaravelIdeaSettings) : PsiRecursiveElementWalkingVisitor() {
    private val collectedPaths = mutableListOf<ProjectViewRoot>()
    private val suffixes = mutableSetOf<String>()

    /**
     * Collects the dependencies reported alongside each resolved string value; hasViews without an
     * argument and addExtension add none.
     */
    val dependencies = mutableSetOf<Any>()
    /**
     * Rebuilt on every read from the current collections, so read it after the walk finishes.
     */
    val info get() = ProjectViewInfo(collectedPaths, suffixes)

    override fun visitElement(element: PsiElement) {
        if (element !is MethodReference) {
            return super.visitElement(element)
        }

        // Every matched name returns without calling super, so the call's arguments are not walked
        // further; unmatched names fall through to the recursion below.
        when (element.name) {
            "loadViewsFrom" -> {
                // Expects a path or array of paths, then a namespace; fewer arguments or
                // unresolvable values register nothing.
                if (element.parameters.size < 2) return
                val paths = getPaths(element.parameters.first()) ?: return
                val namespaceValue = element.parameters[1].getStringValue() ?: return

                paths.first.forEach {
                    collectedPaths.add(ProjectViewRoot(namespaceValue.value, it.getParsedFilePath()))
                }
                dependencies.addAll(paths.second)
                dependencies.addAll(namespaceValue.dependencies)
                return
            }

            "hasViews" -> {
                // Views are resolved relative to the file that calls hasViews
                val path = settings.getInProjectPath(element.containingFile as PsiFileSystemItem)?.let {
                    "$it/../../resources/views".getParsedFilePath()
                } ?: return

                // An explicit first argument must resolve to a string or the call is ignored; with
                // no argument the name comes from getSpatieToolPackageName.
                val namespace = if (element.parameters.getOrNull(0) != null) {
                    val namespaceValue = element.parameters[0].getStringValue() ?: return
                    dependencies.addAll(namespaceValue.dependencies)
                    namespaceValue.value
                } else {
                    getSpatieToolPackageName(element) ?: return
                }
                collectedPaths.add(ProjectViewRoot(namespace, path))
                return
            }

            "addNamespace" -> {
                // Here the namespace comes first and the paths second, the reverse of
                // loadViewsFrom.
                if (element.parameters.size < 2) return
                if (!checkViewFacade(element)) return

                val paths = getPaths(element.parameters[1]) ?: return
                val namespaceValue = element.parameters[0].getStringValue() ?: return

                paths.first.forEach {
                    collectedPaths.add(ProjectViewRoot(namespaceValue.value, it.getParsedFilePath()))
                }
                dependencies.addAll(paths.second)
                dependencies.addAll(namespaceValue.dependencies)
                return
            }

            "addLocation" -> {
                if (element.parameters.isEmpty()) return
                if (!checkViewFacade(element)) return

                val pathValue = element.parameters[0].getStringValue() ?: return
                // A plain location has no namespace, so it is stored under an empty one.
                collectedPaths.add(ProjectViewRoot("", pathValue.value.getParsedFilePath()))
                dependencies.addAll(pathValue.dependencies)
                return
            }

            "addExtension" -> {
                if (element.parameters.isEmpty()) return
                if (!checkViewFacade(element)) return

                // Only a static string is accepted here, and unlike the other branches no
                // dependencies are recorded for it.
                val suffix = element.parameters[0].getStaticStringValue() ?: return
                suffixes.add(suffix.addPrefix("."))
                return
            }
        }
        return super.visitElement(element)
    }

    /**
     * An array literal yields all its string values, possibly none; any other expression yields
     * one value, or null when it does not resolve.
     */
    private fun getPaths(element: PsiElement): Pair<List<String>, Collection<Any>>? {
        val dependencies = mutableSetOf<Any>()
        if (element is ArrayCreationExpression) {
            return element.getStringValues(dependencies).map { it.value } to dependencies
        }
        val pathValue = element.getStringValue() ?: return null
        return listOf(pathValue.value) to pathValue.dependencies
    }

    /**
     * True when any condition holds: the call goes through a facade named View, a variable named
     * view, or a static reference to one of the listed view factory or view classes.
     */
    private fun checkViewFacade(element: MethodReference) = conditionAny(
        FacadeNameCondition("View"),
        VariableNameCondition("view"),
        StaticClassFqnCondition(
            "\\Illuminate\\View\\Factory",
            "\\Illuminate\\Contracts\\View\\Factory",
            "\\Illuminate\\Contracts\\View\\View",
            "\\Illuminate\\View\\View"
        )
    ).accept(MethodReferenceCompletionContext(element))
}
