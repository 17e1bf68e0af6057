/*
 * Credential entry carrying its Sentry base URL, displayed as "description (baseUrl)".
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.selvotec.plugin.toolwindow.credentials.CredentialsSelectionDialog

class SentryCredential(
    override val uuid: String,
    override val description: String,
    val baseUrl: String
) : CredentialsSelectionDialog.Item {
    override fun toString() = "$description ($baseUrl)"
}
