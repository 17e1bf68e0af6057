/*
 * Offers completion and navigation for method-name strings passed to calls chained onto a resource
 * route call. Both entry points first find the nearest call in the receiver chain whose name maps
 * to a ResourceRouteMethod. Completion asks that method for candidate names and drops the ones
 * already written. Navigation reads the main call's second argument as a class name and looks the
 * typed method up on that class, retrying with the route group's namespace prepended.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.routing.names.RouteNamesVisitor
import com.selvotec.plugin.routing.resourceMethods.ResourceRouteMethod

class ResourceMethodNameCompletion(
    private val duplicateFinder: DuplicateFinder,
    private val lookupElementFactory: StringLiteralLookupElementFactory = SimpleLookupElementFactory.INSTANCE
) : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // Only method calls qualify; any other main reference yields no suggestions.
        val reference = context.mainReference as? MethodReference ?: return
        val (mainMethod, mainMethodReference) = findMainRouteMethodName(reference) ?: return
        val possibleCompletions = mainMethod.getPossibleMethodNames(mainMethodReference)
        // Names the duplicate finder reports as already present in the target are removed, so each
        // method is offered once per call; if every candidate is already used, nothing is added.
        val existingMethods = duplicateFinder.findDuplicates(target)

        val resultSet = possibleCompletions
            .minus(existingMethods)

        for (methodName in resultSet) {
            set.addElement(lookupElementFactory.create(methodName, target))
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement>? {
        val reference = context.mainReference as? MethodReference ?: return emptyList()
        val (_, mainMethodReference) = findMainRouteMethodName(reference) ?: return emptyList()
        // The second argument of the main resource call, read as a string value; without it there
        // is nothing to resolve.
        val controller = mainMethodReference.getParameter(1)?.getStringValue() ?: return emptyList()
        val methodName = target.contents
        val phpIndex =
            context.settings.phpIndex

        // First treat the string as a fully qualified class name; any method found this way is
        // returned at once.
        phpIndex.getClassesByFQN(controller.value ?: return emptyList())
            .mapNotNull { it.findMethodByName(methodName) }
            .takeIf { it.isNotEmpty() }?.let { return it }

        // Fallback: prepend the enclosing route group's namespace to the normalized string and
        // search again; missing group info or no match gives null rather than an empty list.
        val routeInfo = context.settings.dynamicConfig.routing.getRouteInfoWrapper(context)?.getRouteInfo() ?: return null

        return phpIndex.getClassesByFQN(
            routeInfo.namespace + (controller.value ?: return null).getNormalizedNamespace()
        )
            .mapNotNull { it.findMethodByName(methodName) }
            .ifEmpty { null }
    }

    // Walks up the call chain to the first call that names a resource route method.
    private fun findMainRouteMethodName(methodReference: MethodReference): Pair<ResourceRouteMethod, MethodReference>? {
        // Starts at the call itself, so a call that is already a resource route method is returned
        // immediately.
        var methodReference1: PsiElement? = methodReference

        while (true) {
            // The walk ends once the receiver is not a method call, such as a plain class name or
            // a variable.
            if (methodReference1 !is MethodReference) return null

            RouteNamesVisitor.getResourceRouteMethodByName(methodReference1.name)
                ?.let {
                    return it to methodReference1
                }

            // Step to the receiver of the current call, the expression left of -> or ::.
            methodReference1 = methodReference1.classReference
        }
    }
}
