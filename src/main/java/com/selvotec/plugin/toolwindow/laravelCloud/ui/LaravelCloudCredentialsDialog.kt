/*
 * Lets the user pick a stored Laravel Cloud API token, add a new one through
 * LaravelCloudApiTokenDialog, or edit a token's description. The choice is saved in the project's
 * LaravelCloudSettings, and then the callback receives the token with its non-empty application
 * list. Each token's organization slug is kept as credential metadata under "organizationSlug".
 * Applications fetched while adding a token are cached in this instance, so selecting that token
 * skips a second request. Any other newly selected token has its applications fetched through
 * runNetworkCallThenUi.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.credentials.CredentialsStorageAccess
import com.selvotec.plugin.common.threading.runNetworkCallThenUi
import com.selvotec.plugin.extension.telemetry.LaravelIdeaTelemetry
import com.selvotec.plugin.toolwindow.credentials.CredentialsSelectionDialog
import com.selvotec.plugin.toolwindow.laravelCloud.api.LaravelCloudApiClient
import com.selvotec.plugin.toolwindow.laravelCloud.model.Application
import com.selvotec.plugin.toolwindow.laravelCloud.settings.LaravelCloudSettings
import com.lorlalin.plugin_pack.nullize

class LaravelCloudCredentialsDialog {
    /**
     * Only the most recent add is remembered. Each call to addCredential overwrites both fields.
     */
    private var lastAddedTokenUuid: String? = null
    private var lastAddedTokenApplications: List<Application>? = null

    /**
     * toString returns the description, so any text rendering of an item shows the description.
     */
    private class LaravelCloudCredential(
        override val uuid: String,
        override val description: String,
        val organizationSlug: String?
    ) : CredentialsSelectionDialog.Item {
        override fun toString(): String = description
    }

    fun showDialog(project: Project, callback: (apiToken: String, applications: List<Application>) -> Unit) {
        val settings = LaravelCloudSettings.getInstance(project)
        val tokenAccess = LaravelCloudSettings.createTokenAccess()

        // getValue rebuilds each stored item with its slug read from metadata. addValue and
        // editValue return either a new item or null.
        val dialog = CredentialsSelectionDialog(
            project = project,
            currentUuid = settings.state.tokenUuid,
            access = tokenAccess,
            getValue = { uuid, description ->
                LaravelCloudCredential(
                    uuid = uuid,
                    description = description,
                    organizationSlug = tokenAccess.getMetadataValue(uuid, "organizationSlug").nullize(),
                )
            },
            addValue = { addCredential(project, tokenAccess) },
            editValue = { editSelectedCredential(it, project, tokenAccess) },
        )

        // A null result means the dialog was dismissed. The cast holds because getValue,
        // addCredential and editSelectedCredential all build LaravelCloudCredential.
        val result = dialog.showAndGetItemAndToken() ?: return
        val selectedItem = result.first as LaravelCloudCredential
        val selectedToken = result.second

        // Re-selecting the token already in settings changes nothing and does not call the
        // callback.
        if (settings.state.tokenUuid == selectedItem.uuid) {
            return
        }

        settings.state.tokenUuid = selectedItem.uuid
        settings.state.tokenDescription = selectedItem.description
        settings.state.organizationSlug = selectedItem.organizationSlug

        // If the user adds a token and selects it, the cached applications are reused. If that
        // list is empty or absent, the callback is skipped and the method returns without a fetch.
        if (selectedItem.uuid == lastAddedTokenUuid) {
            lastAddedTokenApplications?.takeIf { it.isNotEmpty() }?.let {
                callback(selectedToken, it)
            }
            return
        }

        // The fetch runs off the UI thread. The telemetry call and the callback happen only when
        // the fetch returns at least one application.
        runNetworkCallThenUi(
            getData = { LaravelCloudApiClient(selectedToken).fetchApplications() },
            processInUI = { applications ->
                if (applications.isNotEmpty()) {
                    LaravelIdeaTelemetry.cloudKeyInstalled()
                    callback(selectedToken, applications)
                }
            }
        )
    }

    private fun addCredential(project: Project, access: CredentialsStorageAccess): LaravelCloudCredential? {
        val dialog = LaravelCloudApiTokenDialog(project, project.name)
        val result = dialog.showForAdd() ?: return null
        // addToken returns the new uuid, which becomes the key for the slug metadata and the
        // cache.
        val uuid = access.addToken(result.description, result.token)
        access.addMetadataValue(uuid, "organizationSlug", result.organizationSlug)
        lastAddedTokenUuid = uuid
        lastAddedTokenApplications = result.applications
        return LaravelCloudCredential(uuid, result.description, result.organizationSlug)
    }

    private fun editSelectedCredential(
        selected: LaravelCloudCredential,
        project: Project,
        access: CredentialsStorageAccess,
    ): LaravelCloudCredential? {
        val dialog = LaravelCloudApiTokenDialog(project, selected.description, selected.uuid)
        val newDescription = dialog.showForEdit() ?: return null

        // The slug metadata is written again with its current value when one exists. A null slug
        // leaves the metadata untouched.
        access.updateDescription(selected.uuid, newDescription)
        selected.organizationSlug?.let {
            access.addMetadataValue(selected.uuid, "organizationSlug", it)
        }

        return LaravelCloudCredential(selected.uuid, newDescription, selected.organizationSlug)
    }
}
