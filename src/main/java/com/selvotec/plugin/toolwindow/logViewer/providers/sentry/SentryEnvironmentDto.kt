/*
 * Holds one Sentry environment's name, with data-class equality and copying.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

data class SentryEnvironmentDto(
    val name: String,
)
