/*
 * Error thrown by SentryApiClient when a request returns a non-2xx status.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

class SentryApiException(message: String) : RuntimeException(message)
