/*
 * Offers completion and go-to targets for gate or ability name strings passed to authorization
 * calls. Names come from two sources: gates registered in CustomMethods.authGates plus the
 * settings' additionalGates, and policy methods found for the model class given in the argument
 * that follows the string. The companion resolves that following argument to class names. It takes
 * an array's first value, reads a static string as either a class name or a route action parameter
 * name, and otherwise uses the expression's PHP type. A DuplicateFinder, empty by default, lets
 * callers hide names already present in the target.
 */
package com.selvotec.plugin.authorization

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpTypedElement
import com.selvotec.plugin.authorization.policies.PolicyMethodsCompletion
import com.selvotec.plugin.authorization.policies.PolicyNameFormatter
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.customMethods.CustomMethods
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.common.helpers.getPossibleClassFqnListWithDeepTypeFetch
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.routing.LaravelRouteHelper

import icons.LaravelIcons

/**
 * The only state is the injected duplicateFinder, so the same kind of instance can be reused for
 * every call pattern that needs gate names.
 */
class GateNamesCompletion(
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE,
) : StringCompletion {
    /**
     * The registered gate element for the exact string comes first, followed by each matching
     * policy method, so a name defined both as a gate and as a policy ability yields several
     * targets.
     */
    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        return buildList {
            CustomMethods.authGates.getElement(context.project, target.contents)?.let { add(it) }
            addAll(findPolicyMethods(context, target.contents))
        }
    }

    /**
     * Policy methods are only searched when the next argument resolves to types. The name is
     * canonized first, so the typed string and the provider's method names are compared in one
     * form. Each type contributes at most its first matching method, and types without policies or
     * matches are dropped.
     */
    private fun findPolicyMethods(context: CompletionContext, name: String): List<Method> {
        val neededTypes = getNextParameterTypes(context) ?: return emptyList()
        val settings = context.settings
        val provider = settings.authorization.getPoliciesProvider(settings)
        val normalizedName = PolicyNameFormatter(settings.authorization).canonize(name)
        return neededTypes.mapNotNull { type ->
            provider.getMethodsForModel(type)
                ?.find { it.nameEquals(normalizedName) }
                ?.getPsiMethod(settings)
        }
    }

    /**
     * Gate names are deduplicated with distinct() before becoming lookups, but policy lookups are
     * appended as they are.
     */
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val gates = CustomMethods.authGates.getAllValues(context.project) + context.settings.dynamicConfig.additionalGates
        val existing = duplicateFinder.findDuplicates(target)

        val lookups = gates.distinct().map { SimpleLookup(it, LaravelIcons.gate) } + getPolicyLookups(target, context)
        // When the finder reports nothing, the list is added unchanged. Otherwise any lookup whose
        // string is already present is removed: with existing = {"edit"}, gate "edit" is hidden
        // while "view" is still offered.
        if (existing.isEmpty()) {
            set.addAllElements(lookups)
        } else {
            set.addAllElements(lookups.filterNot { existing.contains(it.lookupString) })
        }
    }

    private fun getPolicyLookups(target: CompletionTarget, context: CompletionContext): List<LookupElement> {
        val policicsCompletion = PolicyMethodsCompletion(context.settings, context, target)
        val neededTypes = getNextParameterTypes(context)
        // Without resolvable types, every policy lookup is requested. The flag tells
        // PolicyMethodsCompletion whether the string sits directly in the call's argument list
        // rather than nested inside another expression.
        if (neededTypes === null) {
            return policicsCompletion.getLookups(target.element.parent is ParameterList)
        }

        return policicsCompletion.getLookupsForTypes(neededTypes)
    }

    companion object {

        /**
         * Public so other completions can reuse it. It returns null when the string's position is
         * unknown or the following argument can't be resolved.
         */
        fun getNextParameterTypes(context: CompletionContext): Set<String>? {
            return getParameterClass(context, getNextParameter(context))
        }

        private fun getNextParameter(context: CompletionContext): PsiElement? {
            // The model argument is expected right after the ability string: if the string's
            // guessed index is 0, the argument at index 1 is inspected.
            val index = context.guessParameterIndex()
            return if (index !== null)
                context.getParameter(index + 1)
            else
                null
        }

        private fun getParameterClass(context: CompletionContext, neededParameter: PsiElement?): Set<String>? {

            // For an array argument, only its first value is used to find the model type; an empty
            // array gives null.
            val neededParameterUnwrapped = if (neededParameter is ArrayCreationExpression)
                neededParameter.getValues().firstOrNull()
            else
                neededParameter

            if (neededParameterUnwrapped === null) return null

            val strValue = neededParameterUnwrapped.getStaticStringValue()
            if (strValue !== null) {
                // A static string that looks like a class FQN is taken as that class. Otherwise it
                // is tried as the name of a parameter of the current route action method, and if
                // that fails the string itself is normalized as a class name.
                val possibleTypes = if (strValue.looksLikeARealClassFqn())
                    listOf(strValue.getNormalizedNamespace())
                else
                    tryToFindRouteParameterType(context, strValue) ?: listOf(strValue.getNormalizedNamespace())

                if (possibleTypes !== null) return possibleTypes.toSet()
            }

            // Non-string arguments fall back to their PHP type, resolved to class FQNs with deeper
            // type fetching; elements without a type give null.
            return (neededParameterUnwrapped as? PhpTypedElement)
                ?.type
                ?.getPossibleClassFqnListWithDeepTypeFetch(context.project)
        }

        private fun tryToFindRouteParameterType(context: CompletionContext, parameterName: String): List<String>? {
            // Resolves the route action reached from this context to its target Method, then
            // returns the converted types of the parameter with the given name. Any step that
            // fails yields null.
            return LaravelRouteHelper.findRouteActionMethod(context)?.getRouteTarget(context.settings)
                ?.navigateElement(context.settings)
                ?.let { it as? Method }
                ?.parameters
                ?.find { it.name == parameterName }
                ?.type
                ?.getConvertedTypes(context.project)
        }
    }
}
