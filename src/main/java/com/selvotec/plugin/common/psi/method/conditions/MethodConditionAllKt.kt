/*
 * Public builders for AND conditions. conditionAll goes through the flattening factory, while
 * methodConditionAll wraps class-method conditions in ClassMethodConditionAll as given, without
 * flattening.
 */
@file:JvmName("MethodConditionAllKt")

package com.selvotec.plugin.common.psi.method.conditions

import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition
import java.util.LinkedList

fun conditionAll(
    vararg methodCondition: MethodCondition,
): MethodCondition {
    return MethodConditionAll.create(methodCondition)
}

fun methodConditionAll(
    vararg methodCondition: ClassMethodCondition,
): ClassMethodCondition {
    return ClassMethodConditionAll(LinkedList(methodCondition.toList()))
}
