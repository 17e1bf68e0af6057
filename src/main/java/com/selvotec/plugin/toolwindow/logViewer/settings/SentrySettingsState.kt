/*
 * Holds the Sentry connection settings and reads the API token and base URL from credential
 * storage under SERVICE_NAME, keyed by credentialsUuid.
 */
package com.selvotec.plugin.toolwindow.logViewer.settings

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.credentials.CredentialsStorageAccess
import com.selvotec.plugin.extension.FixedClass
import com.lorlalin.plugin_pack.nullize

@FixedClass
class SentrySettingsState {
    var configured: Boolean = false
    var organizationSlug: String = ""
    var projectId: String = ""
    var period: String = "14d"
    var eventsLimit: Int = 100
    var credentialsUuid: String = ""
    var credentialsDescription: String = ""
    var credentialsBaseUrl: String = DEFAULT_URL

    fun loadToken(project: Project): String? {
        // Without a stored credentials id, no storage lookup is attempted.
        if (credentialsUuid.isBlank()) return null
        val storage = CredentialsStorageAccess(SERVICE_NAME)
        val token = storage.loadToken(credentialsUuid) ?: return null
        // Once a token is found, registers the credentials again with the description, or the
        // project name when nullize yields null. The base URL is recorded as metadata only when it
        // differs from DEFAULT_URL.
        storage.ensureCredentialsStored(
            credentialsUuid,
            credentialsDescription.nullize() ?: project.name,
            if (credentialsBaseUrl != DEFAULT_URL) mapOf(BASE_URL to credentialsBaseUrl) else emptyMap(),
        )
        return token
    }

    fun loadBaseUrl(): String? {
        if (credentialsUuid.isBlank()) return null
        // Looks up the BASE_URL metadata entry and passes DEFAULT_URL as the fallback value.
        return CredentialsStorageAccess(SERVICE_NAME).getMetadataValue(credentialsUuid, BASE_URL, DEFAULT_URL)
    }

    fun clear() {
        configured = false
        organizationSlug = ""
        projectId = ""
        period = "90d"
        eventsLimit = 100
        credentialsUuid = ""
        credentialsDescription = ""
        credentialsBaseUrl = DEFAULT_URL
    }

    companion object {
        const val SERVICE_NAME = "SentryLogViewer"
        /**
         * Metadata key under which a non-default server URL is stored with the credentials.
         */
        const val BASE_URL = "baseUrl"
        const val DEFAULT_URL = "https://sentry.io"
    }
}
