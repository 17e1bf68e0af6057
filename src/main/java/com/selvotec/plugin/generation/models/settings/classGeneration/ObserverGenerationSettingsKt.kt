/*
 * Returns true for only four event names: created, updated, deleted and restored.
 */
@file:JvmName("ObserverGenerationSettingsKt")

package com.selvotec.plugin.generation.models.settings.classGeneration

internal fun String.isTrueByDefault() = when (this) {
    "created" -> true
    "updated" -> true
    "deleted" -> true
    "restored" -> true
    else -> false
}
