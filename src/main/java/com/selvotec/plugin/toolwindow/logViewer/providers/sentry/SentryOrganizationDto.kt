/*
 * Holds a Sentry organization's slug and display name as immutable data.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

data class SentryOrganizationDto(
  val slug: String,
  val name: String,
)
