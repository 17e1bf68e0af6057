/*
 * Maps a method call's arguments to template variables.
 */
@file:JvmName("DatabaseDynamicConfigKt")

package com.selvotec.plugin.extension.settings.dynamic

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.helpers.getStaticStringValue

/**
 * For foo('id', 'users') this gives PARAMETER_1=id and PARAMETER_2=users; any non-static argument
 * returns null for the whole call.
 */
internal fun MethodReference.getParameterVariables(): Map<String, String>? = parameters
        .mapIndexed { index, element -> "PARAMETER_${index + 1}" to (element.getStaticStringValue() ?: return null) }
        .toMap()
