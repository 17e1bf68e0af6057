/*
 * Holds the container class list shared with type inference, and the completion setup for
 * container keys. Strings in app()/resolve() calls, and in get/has/make/makeWith calls on a
 * container class, get suggestions. Both cases hand off to ContainerStringsCompletion.
 */
package com.selvotec.plugin.facades

import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.facades.completion.ContainerStringsCompletion
import com.lorlalin.plugin_pack.linkedListOf

object ContainerStrings {
    /**
     * These classes are also merged into containerTypes in AppContainerTypeProvider, so adding one
     * here changes both completion and type inference.
     */
    val containerClasses: Set<String> = setOf(
        "\\Illuminate\\Contracts\\Container\\Container",
        "\\Illuminate\\Container\\Container",
        "\\Illuminate\\Contracts\\Foundation\\Application",
        "\\Illuminate\\Foundation\\Application",
        "\\Psr\\Container\\ContainerInterface",
    )

    /**
     * The completion is built on first access and reused afterwards.
     */
    val completion by lazy {
        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    functionParameterCondition(1, "app", "resolve"),
                    ContainerStringsCompletion
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "get", "has", "make", "makeWith"),
                        StaticClassFqnCondition(containerClasses, true)
                    ),
                    ContainerStringsCompletion
                )
            )
        )
    }
}
