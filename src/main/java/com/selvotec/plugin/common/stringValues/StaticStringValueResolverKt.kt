/*
 * Maps PHP function names to evaluators that turn calls to those functions into strings. The path
 * helpers add a directory prefix: for app, config and public it comes from the project settings,
 * and for the others it is fixed. The text functions transform the resolved first argument. The
 * resolver looks entries up by the exact function name.
 */
@file:JvmName("StaticStringValueResolverKt")

package com.selvotec.plugin.common.stringValues

import com.selvotec.plugin.common.stringValues.functionStringValues.DirNameFunction
import com.selvotec.plugin.common.stringValues.functionStringValues.FirstParameterFunctionStringValue
import com.selvotec.plugin.common.stringValues.functionStringValues.FunctionStringValue
import com.selvotec.plugin.common.stringValues.functionStringValues.LaravelFileFunction
import com.selvotec.plugin.common.stringValues.functionStringValues.ModulePathFunction
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.capitalize
import com.lorlalin.plugin_pack.strings.decapitalize

/**
 * `base_path` has an empty prefix, meaning the project root. `ord` gives the decimal code of the
 * first character, so "A" becomes "65", and an empty string gives null.
 */
val stringFunctions = mapOf<String, FunctionStringValue>(
    "app_path" to LaravelFileFunction { "${LaravelIdeaSettings.getInstance(it.project).state.appDirectory}/" },
    "base_path" to LaravelFileFunction { "" },
    "config_path" to LaravelFileFunction { "${LaravelIdeaSettings.getInstance(it.project).state.configDirectory}/" },
    "database_path" to LaravelFileFunction { "database/" },
    "public_path" to LaravelFileFunction { "${LaravelIdeaSettings.getInstance(it.project).state.publicDirectory}/" },
    "storage_path" to LaravelFileFunction { "storage/" },
    "resource_path" to LaravelFileFunction { "resources/" },

    "realpath" to firstParameterFunctionStringValue { it },
    "ucfirst" to firstParameterFunctionStringValue { it.capitalize() },
    "lcfirst" to firstParameterFunctionStringValue { it.decapitalize() },
    "strtolower" to firstParameterFunctionStringValue { it.lowercase() },
    "strtoupper" to firstParameterFunctionStringValue { it.uppercase() },
    "strrev" to firstParameterFunctionStringValue { it.reversed().toString() },
    "ord" to firstParameterFunctionStringValue { p -> p.firstOrNull()?.let { it.code.toString() } },
    "trim" to firstParameterFunctionStringValue { it.trim() },
    "rtrim" to firstParameterFunctionStringValue { it.trimEnd() },
    "ltrim" to firstParameterFunctionStringValue { it.trimStart() },
    "dirname" to DirNameFunction(),
    "module_path" to ModulePathFunction(),
)

/**
 * Wraps a lambda as a first-parameter evaluator whose `getValue` simply forwards to `calc`.
 */
@Suppress("FunctionName")
private fun firstParameterFunctionStringValue(calc: (String) -> String?) = object : FirstParameterFunctionStringValue() {
    override fun getValue(parameterValue: String): String? = calc(parameterValue)
}
