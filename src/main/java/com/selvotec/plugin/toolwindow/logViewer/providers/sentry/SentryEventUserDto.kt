/*
 * Holds the user attached to an event; any field, including geo, may be null.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

data class SentryEventUserDto(
    val id: String?,
    val username: String?,
    val email: String?,
    val ipAddress: String?,
    val geo: SentryEventUserGeoDto?,
)
