/*
 * Declares where gate-name completion applies. A lazily built StringInParameterListCompletion
 * receives three lists of condition and completion pairs, and the third list is empty. Each
 * condition pairs a method name and argument position with a class test, such as a facade name, a
 * resolved class, a static class FQN or a constructed class. conditionAll requires every part to
 * hold, while conditionAny needs just one. Pairs in the second list use
 * ArrayValuesDuplicateFinder, so names already written as array values are filtered out; they
 * cover calls such as any, none and canAny.
 */
package com.selvotec.plugin.authorization

import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.routing.RoutesCompletion
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Holds one shared completion instance, built on first access through Kotlin's lazy delegate.
 */
object Gates {

    /**
     * Completion of gate names in method parameters.
     */
    val completion by lazy {
        // The Gate class test is shared by the first pair of both lists. A call qualifies when it
        // resolves through any one of the three conditions.
        val gateClassCondition = conditionAny(
            FacadeNameCondition("Gate"),
            AppGateClassCondition(),
            ResolvedClassNameCondition("Gate"),
        )

        StringInParameterListCompletion(
            linkedListOf(
                // Facades
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "allows", "denies", "check", "authorize", "has", "inspect"),
                        gateClassCondition,
                    ),
                    GateNamesCompletion(),
                ),
                // $user->can(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "can", "cant", "cannot"),
                        ResolvedClassNameCondition("Authorizable", "User", "ResolvesAuthorization")
                    ),
                    GateNamesCompletion(),
                ),
                // Route::can(,
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "can"),
                        RoutesCompletion.routeFacadeCondition,
                    ),
                    GateNamesCompletion(),
                ),
                // Rule::can(,
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "can"),
                        StaticClassFqnCondition("\\Illuminate\\Validation\\Rule"),
                    ),
                    GateNamesCompletion(),
                ),
                // $user->canSeeWhen(,
                CompletionPair(
                    methodParameterCondition(1, "canSeeWhen"),
                    GateNamesCompletion(),
                ),
                // $this->authorize(
                CompletionPair(
                    conditionAll(
                        conditionAny(
                            methodParameterCondition(1, "authorize"),
                            methodParameterCondition(2, "authorizeForUser"),
                        ),
                        ResolvedClassNameCondition("AuthorizesRequests", "ProvidesConvenienceMethods", "Closure"),
                    ),
                    GateNamesCompletion(),
                ),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(
                        1,
                        "\\Spatie\\ValidationRules\\Rules\\Authorized",
                        "\\Illuminate\\Routing\\Attributes\\Controllers\\Authorize",
                    ),
                    GateNamesCompletion(),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "using"),
                        StaticClassFqnCondition("\\Illuminate\\Auth\\Middleware\\Authorize"),
                    ),
                    GateNamesCompletion(),
                ),
            ),
            linkedListOf(
                // Facades and $user
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "allows", "denies", "any", "none", "check", "has"),
                        gateClassCondition,
                    ),
                    GateNamesCompletion(ArrayValuesDuplicateFinder.INSTANCE),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "canAny"),
                        ResolvedClassNameCondition("Authorizable", "User"),
                    ),
                    GateNamesCompletion(ArrayValuesDuplicateFinder.INSTANCE),
                ),
            ),
            linkedListOf(),
        )
    }
}
