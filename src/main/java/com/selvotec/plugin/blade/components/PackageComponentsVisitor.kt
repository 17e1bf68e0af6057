/*
 * Walks a PHP PSI tree to collect Blade component registrations written as calls named component,
 * components, componentNamespace, hasViewComponent(s) and loadViewComponentsAs. visitElement sends
 * each MethodReference to a processor chosen by its method name. A processed call usually returns
 * without visiting its children; every other element keeps descending through super.visitElement.
 * The processors append tag-to-class pairs to collectedComponents and tag-prefix-to-namespace
 * pairs to collectedPaths. They also merge the dependencies reported by the string resolvers into
 * one shared set, so callers read all three collections once the walk is done.
 */
package com.selvotec.plugin.blade.components

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementWalkingVisitor
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.blade.BladeFacade
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringKeyValues
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.helpers.getStringValues
import com.lorlalin.plugin_pack.strings.addIfNotEmpty

class PackageComponentsVisitor : PsiRecursiveElementWalkingVisitor() {
    /**
     * Each pair holds the Blade tag name first and the PHP class or namespace it maps to second.
     */
    val collectedComponents = mutableListOf<Pair<String, String>>()
    val collectedPaths = mutableListOf<PackageComponentsNamespace>()
    /**
     * A set, so a dependency reported by several calls is kept once; it holds whatever the string
     * resolvers return.
     */
    val dependencies = mutableSetOf<Any>()

    override fun visitElement(element: PsiElement) {
        if (element is MethodReference) {
            when (element.name) {
                "component" -> {
                    if (element.parameters.isNotEmpty()
                        && BladeFacade.staticBladeFacadeCondition.accept(
                            MethodReferenceCompletionContext(element)
                        )
                    ) {
                        processComponentCall(element)
                        // Returning here skips the call's own children, so nested expressions are
                        // not visited again.
                        return
                    }
                }

                "components" -> {
                    if (element.parameters.isNotEmpty()
                        && BladeFacade.staticBladeFacadeCondition.accept(
                            MethodReferenceCompletionContext(element)
                        )
                    ) {
                        processComponentsCall(element)
                        return
                    }
                }

                "componentNamespace" -> {
                    // Both the PHP namespace and the tag prefix must be passed, so calls with
                    // fewer arguments fall through to the normal walk.
                    if (element.parameters.size >= 2
                        && BladeFacade.staticBladeFacadeCondition.accept(
                            MethodReferenceCompletionContext(element)
                        )
                    ) {
                        processComponentNamespaceCall(element)
                        return
                    }
                }

                "hasViewComponent", "hasViewComponents" -> {
                    if (element.parameters.size >= 2) {
                        // The helper returns true only when an argument cannot be resolved, and
                        // then descent stops; after a full pass it returns false and the children
                        // are still walked.
                        if (processHasViewComponentsCall(element)) return
                    }
                }

                "loadViewComponentsAs" -> {
                    // Unlike the other branches, this one has no facade or argument-count check,
                    // and it always stops descent.
                    processLoadViewComponentsAsCall(element)
                    return
                }
            }
        }

        super.visitElement(element)
    }

    private fun processLoadViewComponentsAsCall(element: MethodReference) {
        val arr = element.getParameter(1) as? ArrayCreationExpression ?: return
        val prefix = element.parameters[0].getStringValue() ?: return
        // A non-empty prefix gets a dash, so prefix "mail" and tag "button" give "mail-button"; an
        // empty prefix adds nothing.
        val prefixStr = if (prefix.value.isEmpty())
            ""
        else
            prefix.value + "-"

        dependencies.addAll(prefix.dependencies)

        // Unkeyed entries are class names and get their tag from the short class name; keyed
        // entries use the key itself as the tag.
        for (v in arr.getStringValues(dependencies)) {
            val tagName = getBladeTagNameFromClass(v.value.getClassNameFromFqn())
            val namespace = v.value.getNormalizedNamespace()
            collectedComponents.add(prefixStr + tagName to namespace)
        }

        for ((key, value) in arr.getStringKeyValues(dependencies)) {
            collectedComponents.add(prefixStr + key to value.getNormalizedNamespace())
        }
    }

    private fun processComponentCall(element: MethodReference) {
        val tagName = element.parameters[0].getStringValue() ?: return

        // In the one-argument form, the tag is derived from the class name and the full string is
        // kept as the class.
        if (element.parameters.size == 1) {
            dependencies.addAll(tagName.dependencies)
            collectedComponents.add(getBladeTagNameFromClass(tagName.value.getClassNameFromFqn()) to tagName.value)
            return
        }

        val fqnValue = element.parameters[1].getStringValue() ?: return
        // Dependencies are recorded only after both arguments resolve.
        dependencies.addAll(tagName.dependencies)
        dependencies.addAll(fqnValue.dependencies)

        // A backslash marks the class name, so component('alert', 'App\\View\\Alert') is stored as
        // is, while a second argument without one swaps the pair.
        if (fqnValue.value.contains('\\'))
            collectedComponents.add(tagName.value to fqnValue.value)
        else
            collectedComponents.add(fqnValue.value to tagName.value)
    }

    private fun processComponentsCall(element: MethodReference) {
        val arr = element.parameters[0] as? ArrayCreationExpression ?: return
        val prefix = element.getParameter(1)
        // This return leaves the whole method: if a second argument exists but is not a resolvable
        // string, the call adds nothing; if it is absent, no prefix is used.
        val prefixValue = prefix?.let { it.getStringValue() ?: return }
        val prefixStr = addIfNotEmpty(prefixValue?.value ?: "", "-")

        prefixValue?.let { dependencies.addAll(it.dependencies) }

        for ((key, value) in arr.getStringKeyValues(dependencies)) {
            collectedComponents.add(prefixStr + key to value)
        }

        for (fqn in arr.getStringValues(dependencies)) {
            val tagSuffix = getBladeTagNameFromClass(fqn.value.getClassNameFromFqn())
            collectedComponents.add(prefixStr + tagSuffix to fqn.value)
        }
    }

    private fun processComponentNamespaceCall(element: MethodReference) {
        val phpNamespace = element.parameters[0].getStringValue() ?: return
        val normalizedNamespace = phpNamespace.value.getNormalizedNamespace()
        val tagNamespace = element.parameters[1].getStringValue() ?: return
        // An empty tag prefix drops the call, and its dependencies are not recorded.
        if (tagNamespace.value.isEmpty()) return


        collectedPaths.add(PackageComponentsNamespace(tagNamespace.value, normalizedNamespace))
        dependencies.addAll(phpNamespace.dependencies)
        dependencies.addAll(tagNamespace.dependencies)
    }

    private fun processHasViewComponentsCall(element: MethodReference): Boolean {
        val prefixResult = element.parameters[0].getStringValue() ?: return true
        val prefix = addIfNotEmpty(prefixResult.value, "-")

        // Every argument after the first is a class name; one that is not a static string ends the
        // loop, keeping pairs already added but not the prefix dependencies.
        for (fqnParam in element.parameters.drop(1)) {
            val fqn = fqnParam.getStaticStringValue() ?: return true
            val tagName = getBladeTagNameFromClass(fqn.getClassNameFromFqn())
            collectedComponents.add(prefix + tagName to fqn)
        }

        dependencies.addAll(prefixResult.dependencies)

        return false
    }

    /**
     * Holds one componentNamespace registration: the tag prefix and the normalized PHP namespace
     * it maps to.
     */
    class PackageComponentsNamespace(
        val tagNamespace: String,
        val phpNamespace: String,
    )
}
