/*
 * Maps Booleans to stored option strings and back; only "1" counts as true.
 */
@file:JvmName("CodeGenerationOptionKt")

package com.selvotec.plugin.generation.models.options

fun Boolean.toOptionValue() = if (this) "1" else ""

fun String.toOptionBooleanValue(): Boolean = this == "1"
