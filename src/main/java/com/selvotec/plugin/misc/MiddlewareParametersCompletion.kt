/*
 * Holds one completion for string arguments in middleware parameter lists. Each entry pairs a
 * condition, which combines a method or parameter check with a resolved middleware class, with the
 * completion that supplies the values. The guard, route name and rate limiter completions are thus
 * picked by which middleware class and method the string belongs to.
 */
package com.selvotec.plugin.misc

import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.routing.completions.RouteNamesCompletion
import com.lorlalin.plugin_pack.linkedListOf

object MiddlewareParametersCompletion {
    /**
     * Built on first access and then reused, so the pairs and their completion objects are created
     * only once.
     */
    val completion: StringInParameterListCompletion<StringCompletion> by lazy {
        // The pairs are in a linked list, in this order: Authenticate using gives guards without
        // duplicates from ParameterListDuplicateFinder; AuthenticateWithBasicAuth gives guards
        // with no filtering; EnsureEmailIsVerified redirectTo and RequirePassword using give route
        // names; ThrottleRequests gives rate limiter names. The first pair tests the method name
        // with MethodNameCondition, while the others use methodParameterCondition with index 1.
        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        MethodNameCondition("using"),
                        ResolvedClassFqnCondition("\\Illuminate\\Auth\\Middleware\\Authenticate"),
                    ),
                    AuthGuardsCompletion(ParameterListDuplicateFinder.INSTANCE),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "using"),
                        ResolvedClassFqnCondition("\\Illuminate\\Auth\\Middleware\\AuthenticateWithBasicAuth"),
                    ),
                    AuthGuardsCompletion(),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "redirectTo"),
                        ResolvedClassFqnCondition("\\Illuminate\\Auth\\Middleware\\EnsureEmailIsVerified"),
                    ),
                    RouteNamesCompletion.INSTANCE,
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "using"),
                        ResolvedClassFqnCondition("\\Illuminate\\Auth\\Middleware\\RequirePassword"),
                    ),
                    RouteNamesCompletion.INSTANCE,
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "using"),
                        ResolvedClassFqnCondition("\\Illuminate\\Routing\\Middleware\\ThrottleRequests"),
                    ),
                    RateLimiterNameCompletion(),
                ),
            ),
        )
    }
}
