/*
 * Decides which string literals in routing calls get completion and which get references. Reusable
 * call conditions check a facade or resolved class, a method or function name, or a numbered
 * argument, and are combined with conditionAny and conditionAll. Each condition is paired with a
 * completion or references provider in a CompletionPair. Two lazy properties sort these pairs into
 * lists by where the string sits: directly among the call's arguments, inside an array, or under a
 * given array key. Each property then hands its lists to a StringInParameterListCompletion. The
 * eager conditions declared first are shared by both lazy builders.
 */
package com.selvotec.plugin.routing

import com.selvotec.plugin.blade.livewire.LivewireComponentCompletion
import com.selvotec.plugin.common.completions.StaticStringsCompletion
import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterConditionWithNames
import com.selvotec.plugin.common.psi.method.conditions.RecursiveFacadeClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.routing.completions.ActionMethodCompletion
import com.selvotec.plugin.routing.completions.CurrentControllerActionReferences
import com.selvotec.plugin.routing.completions.MiddlewareCompletion
import com.selvotec.plugin.routing.completions.NamespaceCompletion
import com.selvotec.plugin.routing.completions.ResourceCallParameterCompletion
import com.selvotec.plugin.routing.completions.ResourceMethodNameCompletion
import com.selvotec.plugin.routing.completions.RouteGetParameterCompletion
import com.selvotec.plugin.routing.completions.RouteGroupParameterCompletion
import com.selvotec.plugin.routing.completions.RoutingActionReferences
import com.selvotec.plugin.routing.completions.RoutingArrayedActionCompletion
import com.selvotec.plugin.routing.completions.RoutingArrayedActionReferences
import com.selvotec.plugin.routing.completions.RoutingControllerReferences
import com.lorlalin.plugin_pack.linkedListOf

/**
 * As a Kotlin object there is one shared instance. Its non-lazy vals are set in declaration order
 * when the object is first touched, so they already exist when either lazy block runs.
 */
object RoutesCompletion {
    /**
     * Either branch is enough. The receiver passes if RecursiveFacadeClassNameCondition accepts it
     * for the facade name Route, or if it resolves to a class named Router, RouteRegistrar or
     * Route. Most conditions below combine this one with a name check through conditionAll.
     */
    val routeFacadeCondition: MethodCondition = conditionAny(
        RecursiveFacadeClassNameCondition.createByFacadeName("Route"),
        ResolvedClassNameCondition("Router", "RouteRegistrar", "Route")
    )

    /**
     * Each methodParameterCondition call pairs one number with a group of method names. The verbs
     * share 2, match and addRoute share 3, and uses and fallback share 1. A name therefore matches
     * only together with the number given in its own group. For example, get is never checked with
     * 3.
     */
    private val routeActionMethodNameCondition: MethodCondition = conditionAny(
        methodParameterCondition(2, "get", "post", "put", "patch", "delete", "options", "any"),
        methodParameterCondition(3, "match", "addRoute"),
        methodParameterCondition(1, "uses", "fallback")
    )

    /**
     * Requires both the action-method name rule and the Route receiver. It keys
     * RouteGetParameterCompletion and RoutingArrayedActionCompletion in completion, and
     * RoutingActionReferences in references.
     */
    val routeActionMethodCondition: MethodCondition = conditionAll(
        routeActionMethodNameCondition,
        routeFacadeCondition
    )

    /**
     * Covers action strings passed outside route declarations. One branch is the plain functions
     * action and link_to_action. Another is the methods action and linkAction, but only on the
     * Redirect or URL facade or on UrlGenerator, Redirector, HtmlBuilder or Request. The last is
     * redirectToAction, only on ResponseFactory. Because the method branches sit inside
     * conditionAll, a call named action on any other class does not match.
     */
    private val actionFunctionCondition: MethodCondition = conditionAny(
        functionParameterCondition(1, "action", "link_to_action"),
        conditionAll(
            methodParameterCondition(1, "action", "linkAction"),
            conditionAny(
                FacadeNameCondition("Redirect"),
                FacadeNameCondition("URL"),
                ResolvedClassNameCondition("UrlGenerator", "Redirector", "HtmlBuilder", "Request")
            )
        ),
        conditionAll(
            methodParameterCondition(1, "redirectToAction"),
            ResolvedClassNameCondition("ResponseFactory")
        )
    )


    /**
     * Covers the `only` / `except` arguments of controller middleware and authorize declarations
     */
    private val currentControllerActionsCondition: MethodCondition = conditionAny(
        conditionAll(
            NewClassFqnCondition(
                "\\Illuminate\\Routing\\Controllers\\Middleware",
                "\\Illuminate\\Routing\\Attributes\\Controllers\\Middleware"
            ),
            ParameterConditionWithNames(setOf(2, 3), setOf("only", "except"))
        ),

        conditionAll(
            NewClassFqnCondition("\\Illuminate\\Routing\\Attributes\\Controllers\\Authorize"),
            ParameterConditionWithNames(setOf(3, 4), setOf("only", "except"))
        ),

        conditionAll(
            methodParameterCondition(1, "only", "except"),
            StaticClassFqnCondition("\\Illuminate\\Routing\\Controllers\\Middleware")
        )
    )


    /**
     * Built on first read; Kotlin's default lazy is synchronized, so the lists are built once. The
     * local conditions below are reused across several lists. The same condition can therefore
     * pick different providers depending on whether the string is a direct argument, an array
     * item, an array value or a keyed array entry.
     */
    val completion: StringInParameterListCompletion<StringCompletion> by lazy {

        // Four method names share the number 3, and the receiver must also match
        // routeFacadeCondition. ResourceCallParameterCompletion is built with true in arrayValues
        // and false in arrayItems.
        val resourceMethodParametersCondition = conditionAll(
            methodParameterCondition(3, "resource", "apiResource", "singleton", "apiSingleton"),
            routeFacadeCondition
        )

        // Used for group calls in both array lists and under the namespace key. It is built with
        // true in arrayValues and false in arrayItems.
        val groupParametersCondition = conditionAll(
            methodParameterCondition(1, "group"),
            routeFacadeCondition
        )

        // Two independent routes to the same six names: auth on the Route receiver, or routes on a
        // receiver checked through the Auth facade name.
        val authRoutesCondition = conditionAny(
            conditionAll(
                routeFacadeCondition,
                methodParameterCondition(1, "auth")
            ),
            conditionAll(
                RecursiveFacadeClassNameCondition.createByFacadeName("Auth"),
                methodParameterCondition(1, "routes")
            )
        )

        // Matches the middleware function with the number 1, or a new expression of either
        // Middleware class checked through createWithParameter with 1. It selects
        // MiddlewareCompletion.INSTANCE for direct arguments and INSTANCE_FOR_ARRAYS for array
        // items.
        val middlewareArrayCondition = conditionAny(
            functionParameterCondition(1, "middleware"),
            NewClassFqnCondition.createWithParameter(
                1,
                "\\Illuminate\\Routing\\Controllers\\Middleware",
                "\\Illuminate\\Routing\\Attributes\\Controllers\\Middleware"
            )
        )

        // Providers for strings written directly as call arguments. The middleware-method pair
        // filters with ParameterListDuplicateFinder, while the middleware-array pair uses the
        // shared INSTANCE. except/only also use ParameterListDuplicateFinder, whereas name uses
        // EmptyDuplicateFinder. Both Route livewire and Volt route lead to
        // LivewireComponentCompletion, each with its own name-number pair.
        val callParameters = linkedListOf(
            CompletionPair(
                actionFunctionCondition,
                ActionMethodCompletion()
            ),
            CompletionPair(
                conditionAny(
                    conditionAll(
                        MethodNameCondition("middleware", "skipMiddleware", "withoutMiddleware"),
                        routeFacadeCondition
                    ),
                    conditionAll(
                        MethodNameCondition("middleware"),
                        ResolvedClassNameCondition("Controller")
                    )
                ),
                MiddlewareCompletion(ParameterListDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                middlewareArrayCondition,
                MiddlewareCompletion.INSTANCE
            ),
            CompletionPair(
                conditionAll(
                    MethodNameCondition("namespace"),
                    routeFacadeCondition
                ),
                NamespaceCompletion()
            ),
            CompletionPair(
                conditionAll(
                    MethodNameCondition("except", "only"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(ParameterListDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "name"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(EmptyDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(2, "livewire"),
                    routeFacadeCondition
                ),
                LivewireComponentCompletion()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(2, "route"),
                    StaticClassFqnCondition("\\Livewire\\Volt\\Volt")
                ),
                LivewireComponentCompletion()
            )
        )


        // Providers for the arrayValues list. This is the third constructor argument below, not
        // the list for array items. Resource, group and action calls get their completions built
        // with true here. names and the auth routes filter with ArrayKeysDuplicateFinder.
        val arrayValues = linkedListOf(
            CompletionPair(
                resourceMethodParametersCondition,
                ResourceCallParameterCompletion(true)
            ),
            CompletionPair(
                groupParametersCondition,
                RouteGroupParameterCompletion(true)
            ),
            CompletionPair(
                routeActionMethodCondition,
                RouteGetParameterCompletion(true)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "names"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(ArrayKeysDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                authRoutesCondition,
                StaticStringsCompletion(
                    listOf("login", "logout", "register", "reset", "confirm", "verify"),
                    ArrayKeysDuplicateFinder.INSTANCE
                )
            )

        )


        // Providers for the arrayItems list, the second constructor argument. Resource and group
        // completions are built with false here. Route actions get
        // RoutingArrayedActionCompletion(true), while the other action helpers get false. names
        // and the auth routes add ArrayKeyLookupElementFactory to the finder used in arrayValues.
        // match offers six verbs, one fewer than the verb names in routeActionMethodNameCondition.
        val arrayItems = linkedListOf(
            CompletionPair(
                resourceMethodParametersCondition,
                ResourceCallParameterCompletion(false)
            ),
            CompletionPair(
                groupParametersCondition,
                RouteGroupParameterCompletion(false)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "middleware", "skipMiddleware", "withoutMiddleware"),
                    conditionAny(
                        routeFacadeCondition,
                        ResolvedClassNameCondition("Controller")
                    )

                ),
                MiddlewareCompletion.INSTANCE
            ),
            CompletionPair(
                middlewareArrayCondition,
                MiddlewareCompletion.INSTANCE_FOR_ARRAYS
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "match"),
                    routeFacadeCondition
                ),
                StaticStringsCompletion(
                    listOf("get", "post", "put", "patch", "delete", "options"),
                    ArrayValuesDuplicateFinder.INSTANCE
                )
            ),
            CompletionPair(
                routeActionMethodCondition,
                RoutingArrayedActionCompletion(true)
            ),
            CompletionPair(
                actionFunctionCondition,
                RoutingArrayedActionCompletion(false)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "except", "only"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(ArrayValuesDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "names"),
                    routeFacadeCondition
                ),
                ResourceMethodNameCompletion(ArrayKeysDuplicateFinder.INSTANCE, ArrayKeyLookupElementFactory.INSTANCE)
            ),
            CompletionPair(
                authRoutesCondition,
                StaticStringsCompletion(
                    listOf("login", "logout", "register", "reset", "confirm", "verify"),
                    ArrayKeysDuplicateFinder.INSTANCE,
                    ArrayKeyLookupElementFactory.INSTANCE
                )
            )
        )

        // Each entry pairs a key test by InCondition with a call condition. A string under only or
        // except completes resource method names only inside resource calls. excluded_middleware
        // applies inside resource, group or route-action calls. namespace applies only inside
        // group calls.
        val arrayKeyValue = linkedListOf(
            ArrayKeyValueCompletionPair(
                InCondition("only", "except"),
                CompletionPair(
                    resourceMethodParametersCondition,
                    ResourceMethodNameCompletion(ArrayValuesDuplicateFinder.INSTANCE)
                )
            ),
            ArrayKeyValueCompletionPair(
                InCondition("excluded_middleware"),
                CompletionPair(
                    conditionAny(
                        resourceMethodParametersCondition,
                        groupParametersCondition,
                        routeActionMethodCondition
                    ),
                    MiddlewareCompletion.INSTANCE_FOR_ARRAYS
                ),
            ),
            ArrayKeyValueCompletionPair(
                InCondition("namespace"),
                CompletionPair(
                    groupParametersCondition,
                    NamespaceCompletion()
                )
            )
        )

        // Uses the same key-plus-call pattern as arrayKeyValue, with a different key set. names
        // replaces namespace, and its resource method names filter with ArrayKeysDuplicateFinder
        // rather than ArrayValuesDuplicateFinder.
        val arrayKeyValueItems = linkedListOf(
            ArrayKeyValueCompletionPair(
                InCondition("only", "except"),
                CompletionPair(
                    resourceMethodParametersCondition,
                    ResourceMethodNameCompletion(ArrayValuesDuplicateFinder.INSTANCE)
                )
            ),
            ArrayKeyValueCompletionPair(
                InCondition("names"),
                CompletionPair(
                    resourceMethodParametersCondition,
                    ResourceMethodNameCompletion(ArrayKeysDuplicateFinder.INSTANCE)
                )
            ),
            ArrayKeyValueCompletionPair(
                InCondition("excluded_middleware"),
                CompletionPair(
                    conditionAny(
                        groupParametersCondition,
                        routeActionMethodCondition,
                        resourceMethodParametersCondition
                    ),
                    MiddlewareCompletion.INSTANCE_FOR_ARRAYS
                ),
            )
        )


        // The six lists go in by position, and their order must match the constructor's parameter
        // order. The fourth slot is given emptyList().
        StringInParameterListCompletion(callParameters, arrayItems, arrayValues, emptyList(), arrayKeyValue, arrayKeyValueItems)
    }

    /**
     * Built lazily like completion, but its providers return references instead of lookup items.
     * It reuses the shared conditions, including currentControllerActionsCondition, which
     * completion does not use.
     */
    val references: StringInParameterListCompletion<StringReferences> by lazy {

        // The controller method with 1, or any of five methods with 2, resolves controller
        // references, always combined with the Route receiver. except/only on
        // ControllerMiddlewareOptions filter with ParameterListDuplicateFinder. The broader
        // currentControllerActionsCondition uses the no-argument
        // CurrentControllerActionReferences.
        val callParameters = linkedListOf(
            CompletionPair(
                routeActionMethodCondition,
                RoutingActionReferences()
            ),
            CompletionPair(
                conditionAll(
                    conditionAny(
                        methodParameterCondition(1, "controller"),
                        methodParameterCondition(
                            2,
                            "resource",
                            "apiResource",
                            "controller",
                            "singleton",
                            "apiSingleton"
                        )
                    ),
                    routeFacadeCondition
                ),
                RoutingControllerReferences()
            ),
            CompletionPair(
                conditionAll(
                    MethodNameCondition("except", "only"),
                    ResolvedClassNameCondition("ControllerMiddlewareOptions")
                ),
                CurrentControllerActionReferences(ParameterListDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                currentControllerActionsCondition,
                CurrentControllerActionReferences()
            )
        )

        // Array values share the pattern in callParameters, but both
        // CurrentControllerActionReferences entries filter with ArrayValuesDuplicateFinder. The
        // conditionAny around ControllerMiddlewareOptions has one branch, so it matches exactly
        // when that condition does.
        val arrayValues = linkedListOf(
            CompletionPair(
                routeActionMethodCondition,
                RoutingArrayedActionReferences()
            ),
            CompletionPair(
                actionFunctionCondition,
                RoutingArrayedActionReferences()
            ),
            CompletionPair(
                conditionAll(
                    methodParameterCondition(1, "except", "only"),
                    conditionAny(
                        ResolvedClassNameCondition("ControllerMiddlewareOptions")
                    )
                ),
                CurrentControllerActionReferences(ArrayValuesDuplicateFinder.INSTANCE)
            ),
            CompletionPair(
                currentControllerActionsCondition,
                CurrentControllerActionReferences(ArrayValuesDuplicateFinder.INSTANCE)
            )
        )

        // uses and controller keys resolve actions inside route-action calls.
        // TrueCondition.INSTANCE accepts any key, so every keyed value inside controllers,
        // resources or apiResources on the Route receiver is treated as a controller reference.
        val arrayKeyValue = linkedListOf(
            ArrayKeyValueCompletionPair(
                InCondition("uses", "controller"),
                CompletionPair(
                    routeActionMethodCondition,
                    RoutingActionReferences()
                )
            ),
            ArrayKeyValueCompletionPair(
                TrueCondition.INSTANCE,
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "controllers", "resources", "apiResources"),
                        routeFacadeCondition
                    ),
                    RoutingControllerReferences()
                )
            )
        )

        // callParameters and arrayValues are passed by position into the first two slots, and
        // arrayKeyValue by the named parameter arrayValueWithKeyCompletions. The remaining
        // parameters keep their declared defaults.
        StringInParameterListCompletion(callParameters, arrayValues, arrayValueWithKeyCompletions = arrayKeyValue)

    }

}
