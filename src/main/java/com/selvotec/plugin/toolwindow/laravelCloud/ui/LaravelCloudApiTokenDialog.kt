/*
 * Shows a modal dialog for a Laravel Cloud API token, in add mode when no existing uuid is passed
 * and in edit mode otherwise. In add mode, OK does not close the dialog at once. It first uses the
 * token to fetch the application list and the organization slug into private fields, and closes
 * only when both come back usable. showForAdd then reads the fields and that fetched state once
 * showAndGet returns true. Edit mode exposes only the description and makes no network call.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBTextField
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.laravelCloud.api.LaravelCloudApiClient
import com.selvotec.plugin.toolwindow.laravelCloud.model.Application
import com.lorlalin.plugin_pack.nullize
import java.awt.Dimension
import javax.swing.JComponent
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class LaravelCloudApiTokenDialog(
    project: Project,
    defaultDescription: String,
    private val existingUuid: String? = null
) : DialogWrapper(project) {

    private val apiTokenField = JBPasswordField()
    private val descriptionField = JBTextField(defaultDescription)
    private val statusField = JBLabel("Waiting for token")

    init {
        title = "Configure Laravel Cloud API"
        init()
    }

    /**
     * Chooses the layout, the validation rules and the OK behaviour between adding and editing.
     */
    private val isNewToken: Boolean
        get() = existingUuid == null

    /**
     * These two fields are filled only by doOKAction in add mode, and showForAdd reads them after
     * the dialog closes.
     */
    private var applications: List<Application> = emptyList()
    private var organizationSlug: String? = null

    class Result(
        val description: String,
        val token: String,
        val applications: List<Application>,
        val organizationSlug: String
    )

    /**
     * Returns null when the user cancels, when nullize yields null for the token or description,
     * when no applications were fetched, or when no slug was fetched.
     */
    fun showForAdd(): Result? {
        return if (showAndGet()) {
            val token = token.nullize() ?: return null
            val description = descriptionField.text.nullize() ?: return null
            if (applications.isEmpty()) return null
            val slug = organizationSlug ?: return null
            Result(description, token, applications, slug)
        } else {
            null
        }
    }

    /**
     * Only the description comes back. The token field is never read in edit mode.
     */
    fun showForEdit(): String? {
        return if (showAndGet()) {
            descriptionField.text.nullize()
        } else {
            null
        }
    }

    override fun createCenterPanel(): JComponent {
        val container = createFormContainer {
            it.minimumSize = Dimension(600, 0)
        }
        container.addField(JBLabel("Description"), descriptionField)

        // In edit mode a fixed label takes the token field's place, so the status label is never
        // added.
        if (isNewToken) {
            container.addField(JBLabel("API token"), apiTokenField)
            container.addField(JBLabel("Status"), statusField)
            container.addComponent(JBLabel("Generate a token at cloud.laravel.com in your account settings."))
        } else {
            container.addField(JBLabel("API token"), JBLabel("Is not editable"))
        }
        return container.panel
    }

    override fun doValidate(): ValidationInfo? {
        // The token is required only when adding; the description is required in both modes.
        if (isNewToken && token.isBlank()) {
            return ValidationInfo("API token is required", apiTokenField)
        }
        if (descriptionField.text.isBlank()) {
            return ValidationInfo("Description is required", descriptionField)
        }
        return null
    }

    /**
     * Edit mode closes right away, with nothing to fetch.
     */
    override fun doOKAction() {
        if (!isNewToken) {
            super.doOKAction()
            return
        }

        // Fetch applications before closing
        val apiToken = token

        try {
            statusField.text = "Fetching organization and applications..."
            val client = LaravelCloudApiClient(apiToken)
            // Blocks inside a modal progress window that cannot be cancelled (false). The two
            // async calls let both requests run at the same time within runBlocking.
            ProgressManager.getInstance().runProcessWithProgressSynchronously<Unit, Exception>(ThrowableComputable {
                runBlocking {
                    val appsDeferred = async { client.fetchApplications() }
                    val orgSlugDeferred = async { client.fetchOrganizationSlug() }
                    applications = appsDeferred.await()
                    organizationSlug = orgSlugDeferred.await()
                }
            }, "Fetching organization and applications...", false, null)
            // An empty list or a missing slug keeps the dialog open with an error, so the user can
            // change the token and press OK again.
            if (applications.isEmpty()) {
                setErrorText("No applications found for this API token.")
                return
            }
            if (organizationSlug == null) {
                setErrorText("Failed to fetch organization slug.")
                return
            }
            super.doOKAction()
        } catch (e: Exception) {
            setErrorText("Failed to fetch data: ${e.message}")
        }
    }

    /**
     * Builds a new String from the password field's characters on every read.
     */
    private val token: String
        get() = String(apiTokenField.password)

    override fun getPreferredFocusedComponent(): JComponent = apiTokenField
}
