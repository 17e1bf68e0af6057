/*
 * Fully qualified Gate class names, with leading backslash, that AppGateClassCondition accepts.
 */
@file:JvmName("AppGateClassConditionKt")

package com.selvotec.plugin.authorization

internal val gateClassNames =
    setOf("\\Illuminate\\Contracts\\Auth\\Access\\Gate", "\\Illuminate\\Auth\\Access\\Gate")
