/*
 * Factory helpers that pair a name condition (function name, method name or function FQN) with a
 * parameter-position condition through conditionAll. This lets a provider declare one call
 * argument in a single expression. Vararg names become sets, so duplicate names collapse.
 * methodParameterNameCondition instead passes a one-position set and a one-name set to
 * ParameterConditionWithNames.
 */
package com.selvotec.plugin.common.psi.method.conditions

fun functionParameterCondition(
    parameterPosition: Int,
    vararg functionNames: String,
): MethodCondition {
    return conditionAll(
        FunctionNameCondition(functionNames.toSet()),
        ParameterCondition(parameterPosition),
    )
}

fun methodParameterCondition(
    parameterPosition: Int,
    vararg methodNames: String,
): MethodCondition =
    conditionAll(
        MethodNameCondition(methodNames.toSet()),
        ParameterCondition(parameterPosition),
    )

fun methodParameterCondition(
    parameterPosition: Int,
    methodNames: Set<String>,
): MethodCondition =
    conditionAll(
        MethodNameCondition(methodNames),
        ParameterCondition(parameterPosition),
    )

fun methodParameterNameCondition(
    parameterPosition: Int,
    parameterName: String,
    vararg methodNames: String,
): MethodCondition =
    conditionAll(
        MethodNameCondition(methodNames.toSet()),
        ParameterConditionWithNames(setOf(parameterPosition), setOf(parameterName))
    )

fun functionFqnParameterCondition(
    parameterPosition: Int,
    vararg functionFqn: String,
): MethodCondition =
    conditionAll(
        FunctionFqnCondition(functionFqn.toSet()),
        ParameterCondition(parameterPosition)

    )
