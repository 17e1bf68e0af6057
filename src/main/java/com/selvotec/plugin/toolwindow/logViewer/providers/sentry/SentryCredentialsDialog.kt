/*
 * Opens a credentials picker stored under "SentryLogViewer" whose entries are SentryCredential
 * items. When no base URL is saved in an entry's metadata, the item gets a default base URL.
 * Confirming copies the chosen uuid, description and base URL into the settings and returns the
 * token. Cancelling returns null. The add and edit callbacks both open SentryAccessDialog, either
 * empty with the project name as the description or prefilled from the selected entry.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.credentials.CredentialsStorageAccess
import com.selvotec.plugin.toolwindow.credentials.CredentialsSelectionDialog
import com.selvotec.plugin.toolwindow.logViewer.settings.SentrySettingsState
import com.lorlalin.plugin_pack.nullize

/**
 * nullize turns the stored uuid into the preselection passed to the picker.
 */
fun SentrySettingsState.showDialog(project: Project): String? {
    val access = CredentialsStorageAccess("SentryLogViewer")
    val dialog = CredentialsSelectionDialog(
        project,
        credentialsUuid.nullize(),
        access,
        { uuid, description -> SentryCredential(uuid, description, access.getMetadataValue(uuid, "baseUrl", "https://sentry.io")) },
        { addCredential(project, access) },
        { editSelectedCredential(it, project, access) }
    )
    // Returns null on cancel before any setting is touched.
    val pair = dialog.showAndGetItemAndToken() ?: return null
    val item = pair.first as SentryCredential
    val token = pair.second as String
    credentialsUuid = item.uuid
    credentialsDescription = item.description
    credentialsBaseUrl = item.baseUrl
    return token
}

private fun addCredential(project: Project, access: CredentialsStorageAccess): SentryCredential? {
    val projectName = project.name
    val dialog = SentryAccessDialog(project, access, defaultDescription = projectName, initialBaseUrl = "https://sentry.io")
    return dialog.showAndGetCredential()
}

private fun editSelectedCredential(selected: SentryCredential, project: Project, access: CredentialsStorageAccess): SentryCredential? {
    val dialog = SentryAccessDialog(project, access, selected.uuid, selected.description, selected.baseUrl)
    return dialog.showAndGetCredential()
}
