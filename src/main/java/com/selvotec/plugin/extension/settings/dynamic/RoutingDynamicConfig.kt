/*
 * Builds Laravel-style route information from PHP route declarations in the IDE: route names, URL
 * prefixes, controller namespaces, controllers and HTTP methods. A route call's own attributes
 * come from getMethodReferenceRouteGroupInfo, which reads the calls chained before and after it.
 * Each enclosing group closure is located by findParentGroupCall and read by
 * getRouteGroupCallInfo, either from its array argument or from its call chain.
 * addParentGroupCallsInfo then places those outer groups in front of the base info from settings,
 * with the outermost group first. Each resolved string adds its dependencies to a
 * ResultWithDependencies, so callers can track what a result relies on.
 */
package com.selvotec.plugin.extension.settings.dynamic

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.stringValues.ResultWithDependencies
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.common.stringValues.deepStringValueResolver
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.routing.MatchRouteActionMethod
import com.selvotec.plugin.extension.settings.dynamic.routing.RouteActionMethod
import com.selvotec.plugin.extension.settings.dynamic.routing.StandardRouteActionMethod
import com.selvotec.plugin.routing.completions.EmptyRouteInfoWrapper
import com.selvotec.plugin.routing.completions.MethodReferenceRouteInfoWrapper
import com.selvotec.plugin.routing.completions.RouteInfoWrapper
import com.selvotec.plugin.routing.models.Route
import com.selvotec.plugin.routing.models.RouteGroupInfo
import com.selvotec.plugin.routing.models.Url
import com.selvotec.plugin.routing.models.targets.ViewRouteTargetFactory

class RoutingDynamicConfig {
    /**
     * Keyed by the called method's name; getFullInFileRouteForMethod returns null for any call
     * whose name is not a key here. The map is mutable, so entries can be added or replaced at
     * runtime. "redirect" and "view" take urlIndex 1, and "redirect" has no target argument.
     */
    val routeActionMethods: MutableMap<String, RouteActionMethod> = mutableMapOf(
        "get" to StandardRouteActionMethod.standard("GET"),
        "post" to StandardRouteActionMethod.standard("POST"),
        "put" to StandardRouteActionMethod.standard("PUT"),
        "patch" to StandardRouteActionMethod.standard("PATCH"),
        "delete" to StandardRouteActionMethod.standard("DELETE"),
        "any" to StandardRouteActionMethod.standard("ANY"),
        "options" to StandardRouteActionMethod.standard("OPTIONS"),
        "redirect" to StandardRouteActionMethod(urlIndex = 1, targetIndex = null, httpMethod = "GET"),
        "view" to StandardRouteActionMethod(urlIndex = 1, targetIndex = 2, "GET", ViewRouteTargetFactory),
        "match" to MatchRouteActionMethod(),
        "addRoute" to MatchRouteActionMethod()
    )

    /**
     * A method call yields its full group info, or null when that cannot be resolved; a plain
     * function call gets the empty info, and any other element gets null.
     */
    fun getRouteInfo(context: CompletionContext): RouteGroupInfo? {
        return when (context.referenceElement) {
            is MethodReference -> getFullRouteGroupInfo(context.referenceElement, context.settings)
            is FunctionReference -> RouteGroupInfo.EMPTY
            else -> null
        }
    }

    /**
     * Uses the same dispatch as getRouteInfo, but returns a wrapper bound to the settings and the
     * call instead of computing the info now.
     */
    fun getRouteInfoWrapper(context: CompletionContext): RouteInfoWrapper? {
        return when (context.referenceElement) {
            is MethodReference -> MethodReferenceRouteInfoWrapper(
                context.settings,
                context.referenceElement
            )

            is FunctionReference -> EmptyRouteInfoWrapper()
            else -> null
        }
    }

    fun getFullRouteGroupInfo(
        methodReference: MethodReference,
        settings: LaravelIdeaSettings,
        stringValueResolver: StringValueResolver = deepStringValueResolver
    ): RouteGroupInfo? {
        val routeInfo = RouteGroupInfo.getBaseRouteInfo(settings)

        // Reads the call's own chains without collecting the namespace; an unresolvable
        // "as"/"name" argument makes this null and ends the whole lookup.
        val methodInfo = getRouteGetCallInfo(methodReference, stringValueResolver) ?: return null

        // Enclosing group closures are placed in front; only the value is returned, and the
        // dependency set is dropped.
        return addParentGroupCallsInfo(methodReference, stringValueResolver, routeInfo + methodInfo).value
    }

    fun getFullInFileRouteForMethod(
        methodReference: MethodReference,
        settings: LaravelIdeaSettings,
        stringValueResolver: StringValueResolver = deepStringValueResolver
    ): Route? {
        // Calls not listed in routeActionMethods, such as group or prefix, are not treated as
        // routes.
        val routeActionMethod = routeActionMethods[methodReference.name] ?: return null

        // The route is built from the call itself, then passed to getRoute of the group info for
        // the same call, which merges settings, the call's own group data and every enclosing
        // group; a null at any step yields null.
        return getRouteGetCallInfo(methodReference, stringValueResolver, routeActionMethod)
            ?.let { route ->
                getGroupCallFullRouteInfo(methodReference, settings)
                    ?.value
                    ?.getRoute(route)
            }
    }

    fun getGroupCallFullRouteInfo(
        psiElement: PsiElement,
        settings: LaravelIdeaSettings,
        stringValueResolver: StringValueResolver = deepStringValueResolver
    ): ResultWithDependencies<RouteGroupInfo>? {
        val routeInfo = RouteGroupInfo.getBaseRouteInfo(settings)

        val dependencies = mutableSetOf<Any>()

        // A method call adds its own group data after the base info, and if that data cannot be
        // resolved the result is null; any other element starts from the base info only.
        val info = when (psiElement) {
            is MethodReference -> {
                val methodInfo = getRouteGroupCallInfo(psiElement, stringValueResolver) ?: return null
                dependencies.addAll(methodInfo.dependencies)
                routeInfo + methodInfo.value
            }
            else -> routeInfo
        }

        // Dependencies of the element's own data are merged with those of the enclosing groups.
        return addParentGroupCallsInfo(psiElement, stringValueResolver, info).addDeps(dependencies)
    }

    private fun addParentGroupCallsInfo(
        methodReference: PsiElement,
        stringValueResolver: StringValueResolver,
        baseRouteInfo: RouteGroupInfo
    ): ResultWithDependencies<RouteGroupInfo> {
        var info = baseRouteInfo
        // Starts at the closest group call whose closure contains the element.
        var upperMethod = findParentGroupCall(methodReference)

        val dependencies = mutableSetOf<Any>()

        while (upperMethod != null) {
            // An unresolvable group stops the walk; groups already added are kept, and groups
            // further out are ignored.
            val upperMethodInfo = getRouteGroupCallInfo(upperMethod, stringValueResolver)
                ?: break
            dependencies.addAll(upperMethodInfo.dependencies)
            // Outer info goes on the left, so with an inner group prefix "b" and an outer group
            // prefix "a" the result is a + (b + base).
            info = upperMethodInfo.value + info
            upperMethod = findParentGroupCall(upperMethod)
        }

        return ResultWithDependencies(info, dependencies)
    }

    fun getRouteGroupCallInfo(
        methodReference: MethodReference, stringValueResolver: StringValueResolver
    ): ResultWithDependencies<RouteGroupInfo>? {
        // The first array literal among the arguments, as in group(['prefix' => 'admin'], fn),
        // holds the group attributes; without one, they come from the call chain.
        val groupArray =
            PsiTreeUtil.getChildOfType(methodReference.parameterList, ArrayCreationExpression::class.java)

        if (groupArray != null) {
            var namespace = StringValue("")

            var routePrefix = StringValue("")
            var urlPrefix = StringValue("")

            var controller: StringValue? = null
            for (arrayHashElement in groupArray.hashElements) {
                val key = arrayHashElement.key
                // Only keys written as string literals are read; a key whose contents are null is
                // skipped.
                if (key !is StringLiteralExpression) {
                    continue
                }
                val keyName = key.contents ?: continue
                // An unresolvable value keeps the earlier value, which is empty unless the key
                // repeats; controller is the exception and becomes null. "as" and "name" write the
                // same field, so the later one in the array wins.
                when (keyName) {
                    "namespace" -> namespace = arrayHashElement.value.getStringValue(stringValueResolver) ?: namespace
                    "as", "name" -> routePrefix =
                        arrayHashElement.value.getStringValue(stringValueResolver) ?: routePrefix

                    "prefix" -> urlPrefix = arrayHashElement.value.getStringValue(stringValueResolver) ?: urlPrefix
                    "controller" -> controller = arrayHashElement.value.getStringValue(stringValueResolver)
                }
            }

            return ResultWithDependencies(
                RouteGroupInfo(
                    Fqn(namespace.value.replace('/', '\\').getNormalizedNamespace()),
                    routePrefix.value,
                    Url.create(urlPrefix.value),
                    controller?.value
                ),
                (namespace.dependencies + routePrefix.dependencies + urlPrefix.dependencies +
                        (controller?.dependencies ?: emptyList())).toSet()
            )
        }
        // Chain form such as prefix('admin')->group(...): the namespace is collected, but calls
        // chained after this one are not read.
        return getMethodReferenceRouteGroupInfo(methodReference, stringValueResolver, true, false)
    }

    private fun getRouteGetCallInfo(
        methodReference: MethodReference, stringValueResolver: StringValueResolver
    ): RouteGroupInfo? {
        // Used for route calls: the namespace is not collected, and calls chained after this one,
        // such as ->name(), are read.
        return getMethodReferenceRouteGroupInfo(methodReference, stringValueResolver, false, true)?.value
    }


    fun getRouteGetCallInfo(
        methodReference: MethodReference,
        stringValueResolver: StringValueResolver,
        routeActionMethod: RouteActionMethod
    ): Route? {
        val methodReferenceRouteGroupInfo =
            getMethodReferenceRouteGroupInfo(methodReference, stringValueResolver, false, true) ?: return null
        val methodReferenceRouteInfo = methodReferenceRouteGroupInfo.value
            ?: return null

        // The name comes from an "as" key in the action array, and the URL from the URL argument
        // resolved to a string; either may be null.
        val (controllerRouteName, urlInfo) = getRouteNameFromControllerArray(
            methodReference,
            stringValueResolver,
            routeActionMethod
        ) to routeActionMethod.getUrl(methodReference)
            .let { it?.getStringValue(stringValueResolver) }

        // The name is the action array's "as" followed by the chained name, so 'as' => 'home' with
        // ->name('.x') gives "home.x". The URL argument, or Url.EMPTY when it is missing or
        // unresolvable, is combined with the chained prefix in that order.
        return Route(
            (controllerRouteName ?: "") + methodReferenceRouteInfo.routeNamePrefix,
            (urlInfo?.let { Url.create(it.value) } ?: Url.EMPTY) + methodReferenceRouteInfo.url,
            routeActionMethod.getHttpMethod(methodReference, stringValueResolver),
            routeActionMethod.getRouteTarget(methodReferenceRouteInfo, methodReference, stringValueResolver),
        )
    }

    private fun getRouteNameFromControllerArray(
        methodReference: MethodReference,
        stringValueResolver: StringValueResolver,
        routeActionMethod: RouteActionMethod
    ): String? {
        val target = routeActionMethod.getTargetElement(methodReference)

        // Only an array-literal target is inspected; a controller string or closure gives no name.
        if (target !is ArrayCreationExpression) {
            return null
        }

        // The first element whose string-literal key is "as" supplies the name; an unresolvable
        // value gives null.
        return target.hashElements.firstOrNull { (it.key as? StringLiteralExpression)?.contents == "as" }
            ?.value
            ?.getStringValue(stringValueResolver)?.value
    }

    private fun getMethodReferenceRouteGroupInfo(
        methodReference: MethodReference,
        stringValueResolver: StringValueResolver,
        collectNamespace: Boolean,
        checkParents: Boolean
    ): ResultWithDependencies<RouteGroupInfo>? {
        var namespace = ""

        var config: PhpExpression? = methodReference.classReference
        var routeNamePrefix = ""
        var urlPrefix = ""
        val dependencies = mutableSetOf<Any>()

        var controller: String? = null
        // Walks the receiver chain outward from the call. Each attribute found overwrites the
        // earlier one, so in prefix('a')->prefix('b')->get(...) the leftmost "a" wins.
        while (config is MethodReference) {
            when (config.name) {
                "prefix" -> {
                    urlPrefix = getFirstStringParameterValue(config, stringValueResolver, dependencies) ?: ""
                }

                "as",
                "name" -> {
                    // An unresolvable name argument aborts with null, unlike prefix and namespace,
                    // which fall back to an empty string.
                    routeNamePrefix =
                        getFirstStringParameterValue(config, stringValueResolver, dependencies) ?: return null
                }

                "namespace" -> {
                    namespace = getFirstStringParameterValue(config, stringValueResolver, dependencies) ?: ""
                }

                "controller" -> {
                    controller = getFirstStringParameterValue(config, stringValueResolver, dependencies)
                }
            }

            config = config.classReference
        }

        if (checkParents) {
            // Calls chained after this one are PSI parents: in get('/u')->name('a')->name('b') the
            // parent of get is name('a'). Names accumulate here, giving the receiver-chain name
            // followed by "ab", while other attributes still overwrite, so the rightmost call
            // wins.
            var parentGroupElement: PsiElement? = methodReference.parent

            while (parentGroupElement is MethodReference) {
                when (parentGroupElement.name) {
                    "prefix" -> {
                        urlPrefix = getFirstStringParameterValue(parentGroupElement, stringValueResolver, dependencies)
                            ?: ""
                    }

                    "as",
                    "name" -> {
                        routeNamePrefix = routeNamePrefix +
                                (getFirstStringParameterValue(parentGroupElement, stringValueResolver, dependencies)
                                    ?: return null)
                    }

                    "namespace" -> {
                        namespace = getFirstStringParameterValue(parentGroupElement, stringValueResolver, dependencies)
                            ?: ""
                    }

                    "controller" -> {
                        controller = getFirstStringParameterValue(parentGroupElement, stringValueResolver, dependencies)
                    }
                }
                // The walk ends at the first parent that is not a method call, such as a statement
                // or an argument list.
                parentGroupElement = parentGroupElement.parent
            }
        }

        return ResultWithDependencies(
            RouteGroupInfo(
                if (collectNamespace) Fqn(namespace.replace('/', '\\').getNormalizedNamespace()) else Fqn.EMPTY,
                routeNamePrefix,
                Url.create(urlPrefix),
                controller
            ),
            dependencies
        )
    }

    private fun getFirstStringParameterValue(
        methodReference: MethodReference,
        stringValueResolver: StringValueResolver,
        dependencies: MutableSet<Any>
    ) =
        if (methodReference.parameters.isEmpty()) null
        else {
            // Resolves only the first argument; no arguments or an unresolvable one gives null,
            // and dependencies are added only when a value is resolved.
            val resultWithDependencies = stringValueResolver.get(methodReference.parameters[0]) ?: return null
            dependencies.addAll(resultWithDependencies.dependencies)
            resultWithDependencies.value
        }

    // Only "group" calls found above an enclosing function (the group closure) count as parents
    private fun findParentGroupCall(psiElement: PsiElement): MethodReference? {
        // Starts at the element itself, but a group call passed in is not returned, because no
        // function has been met at that point.
        var element: PsiElement? = psiElement
        var functionMet = false
        while (element !is PsiFile) {
            // Crossing any function ancestor, such as the group closure, turns on matching; after
            // that the first ancestor call named "group" is returned, and calls below the
            // function, such as the element's own chain, are ignored.
            if (element is Function) {
                functionMet = true
            }

            if (functionMet && element is MethodReference) {
                if (element.name == "group") {
                    return element
                }
            }

            // An element without a parent gives null, and reaching the file without a match also
            // gives null.
            element = element?.parent ?: return null
        }
        return null
    }
}
