/*
 * Sentry entry: a type plus optional raw JSON data.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.google.gson.JsonElement

data class SentryEntryDto(
    val type: String,
    val data: JsonElement? = null
)
