/*
 * Holds one Sentry issue's summary, with every field as text and an optional permalink.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

data class SentryIssueDto(
    val id: String,
    val title: String,
    val level: String,
    val firstSeen: String,
    val lastSeen: String,
    val count: String,
    val permalink: String? = null,
)
