/*
 * Holds one Sentry event as received, with entries defaulting to empty and contexts kept as raw
 * JSON.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.google.gson.JsonElement

data class SentryEventDto(
    val id: String,
    val dateCreated: String,
    val level: String,
    val title: String,
    val entries: List<SentryEntryDto> = emptyList(),
    val user: SentryEventUserDto?,
    val contexts: JsonElement? = null,
)
