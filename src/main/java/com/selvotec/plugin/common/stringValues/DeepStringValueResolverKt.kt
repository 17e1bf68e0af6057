/*
 * Maps PHP function names to the string-value handlers that DeepStringValueResolver uses by
 * default. env and getenv share one handler. JvmName fixes the generated class name for Java
 * callers.
 */
@file:JvmName("DeepStringValueResolverKt")

package com.selvotec.plugin.common.stringValues

import com.selvotec.plugin.common.stringValues.functionStringValues.ConfigFunction
import com.selvotec.plugin.common.stringValues.functionStringValues.EnvFunction
import com.selvotec.plugin.common.stringValues.functionStringValues.FunctionStringValue

val deepStringFunctions = mapOf<String, FunctionStringValue>(
    "config" to ConfigFunction.INSTANCE,
    "env" to EnvFunction.INSTANCE,
    "getenv" to EnvFunction.INSTANCE,
)
