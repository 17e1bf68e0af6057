/*
 * Builders for OR conditions from a vararg or a list, with the same single-element shortcut.
 */
@file:JvmName("MethodConditionAnyKt")

package com.selvotec.plugin.common.psi.method.conditions

import java.util.LinkedList

fun conditionAny(
    vararg methodCondition: MethodCondition,
): MethodCondition {
    // A lone condition is returned unwrapped. Zero conditions still produce a wrapper, and that
    // wrapper rejects everything.
    if (methodCondition.size == 1) {
        return methodCondition.first()
    }

    return MethodConditionAny(LinkedList(methodCondition.toList()))
}

fun conditionAny(
    methodCondition: List<MethodCondition>,
): MethodCondition {
    if (methodCondition.size == 1) {
        return methodCondition.first()
    }

    return MethodConditionAny(LinkedList(methodCondition))
}
