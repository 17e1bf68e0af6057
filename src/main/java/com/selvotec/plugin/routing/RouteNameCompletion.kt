/*
 * Builds the condition trees that decide when a string argument should be completed as a route
 * name, plus two lazily created completions that pair those conditions with route-name providers.
 * routeNameCondition takes a parameter position, so the same set of call shapes can be checked at
 * any argument slot. completion reuses it at position 1 and adds request and Route facade checks.
 * nameMethodCompletion targets places where routes are given names, both in method arguments and
 * in array values found by their key.
 */
package com.selvotec.plugin.routing

import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.RecursiveFacadeClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.routing.completions.RouteNameMethodCompletion
import com.selvotec.plugin.routing.completions.RouteNamesCompletion
import com.lorlalin.plugin_pack.linkedListOf

object RouteNameCompletion {

    /**
     * Matches if any one branch holds. The bare functionParameterCondition covers global helper
     * calls, and the bare methodParameterCondition entries match those method names on any
     * receiver. Each conditionAll branch also requires the receiver to resolve to one of the
     * listed classes, static classes or facades, so a call such as route on an unrelated class is
     * not matched.
     */
    fun routeNameCondition(index: Int): MethodCondition = conditionAny(
        functionParameterCondition(index, "route", "linkRoute", "link_to_route", "to_route"),
        methodParameterCondition(index, "assertRedirectToRoute"),
        conditionAll(
            methodParameterCondition(index, "routeIs", "route", "linkRoute", "signedRoute", "temporarySignedRoute"),
            conditionAny(
                ResolvedClassNameCondition("UrlGenerator", "Redirector", "HtmlBuilder"),
                StaticClassFqnCondition("\\Illuminate\\Support\\Uri"),
                RecursiveFacadeClassNameCondition.createByFacadeName("Redirect", "URL")
            )
        ),
        conditionAll(
            methodParameterCondition(index, "named"),
            ResolvedClassFqnCondition("\\Illuminate\\Routing\\Route")
        ),
        conditionAll(
            methodParameterCondition(index, "visitRoute", "waitForRoute", "assertRouteIs"),
            ResolvedClassNameCondition(
                "Browser",
                "InteractsWithPages",
                "WaitsForElements",
                "MakesUrlAssertions"
            )
        ),
        conditionAll(
            methodParameterCondition(index, "fromRoute"),
            conditionAny(
                StaticClassNameCondition("RequestBroker", "TestCase"),
                ResolvedClassNameCondition("MakesHttpRequests")
            )
        ),
        methodParameterCondition(index, "redirectRoute", "redirectToRoute"),
        NewClassFqnCondition.createWithParameter(
            index,
            RoutingClasses.redirectToRouteAttribute
        )
    )

    /**
     * Created on first access and then reused. The first pair takes its argument slot from
     * routeNameCondition. The second pair has no parameter-index condition, only the method name
     * plus a receiver check, so routeIs on a resolved Request or has on the Route facade
     * qualifies.
     */
    val completion by lazy {
        StringInParameterListCompletion(
            parameterCompletions = linkedListOf(
                CompletionPair(routeNameCondition(1), RouteNamesCompletion.INSTANCE),
                CompletionPair(
                    conditionAny(
                        conditionAll(MethodNameCondition("routeIs"), ResolvedClassNameCondition("Request")),
                        conditionAll(
                            MethodNameCondition("has", "is", "currentRouteNamed"),
                            RoutesCompletion.routeFacadeCondition
                        )
                    ),
                    RouteNamesCompletion.INSTANCE
                )
            )
        )
    }

    /**
     * Completes names being assigned rather than referenced: the argument at position 1 of name on
     * the Route facade, and values under an as or name key in arrays passed to route action
     * methods. Because TrueCondition accepts any key, it also completes every keyed value in an
     * array given at position 1 of names on the Route facade.
     */
    val nameMethodCompletion by lazy {
        StringInParameterListCompletion(
            parameterCompletions = linkedListOf(
                CompletionPair(
                    conditionAll(methodParameterCondition(1, "name"), RoutesCompletion.routeFacadeCondition),
                    RouteNameMethodCompletion.INSTANCE
                )
            ),
            arrayValueWithKeyCompletions = linkedListOf(
                ArrayKeyValueCompletionPair(
                    InCondition("as", "name"),
                    CompletionPair(RoutesCompletion.routeActionMethodCondition, RouteNameMethodCompletion.INSTANCE)
                ),
                ArrayKeyValueCompletionPair(
                    TrueCondition.INSTANCE,
                    CompletionPair(
                        conditionAll(methodParameterCondition(1, "names"), RoutesCompletion.routeFacadeCondition),
                        RouteNameMethodCompletion.INSTANCE
                    )
                )
            )
        )
    }
}
