package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

internal data class SentryEventUserGeoDto(
    val countryCode: String?,
    val region: String?,
    val city: String?,
)
