/*
 * Holds a user's location as country code, region and city, each nullable.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

data class SentryEventUserGeoDto(
    val countryCode: String?,
    val region: String?,
    val city: String?,
)
