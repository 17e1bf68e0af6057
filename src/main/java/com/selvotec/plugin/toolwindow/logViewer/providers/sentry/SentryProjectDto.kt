/*
 * Holds a Sentry project's id, display name and slug as immutable data.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

data class SentryProjectDto(
  val id: String,
  val name: String,
  val slug: String,
)
