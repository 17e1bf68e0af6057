/*
 * Lets the user add or edit a stored Sentry credential, made of a description, a base URL and,
 * only when adding, an API token. For a new token, OK first checks it through
 * runInBackgroundThenUi by listing organizations and then projects with SentryApiClient, and
 * closes the dialog only when both return data. showAndGetCredential then saves through
 * CredentialsStorageAccess, either storing a new token or renaming an existing entry, and records
 * the base URL under the resulting uuid.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBTextField
import com.intellij.util.containers.nullize
import com.selvotec.plugin.common.credentials.CredentialsStorageAccess
import com.selvotec.plugin.common.threading.runInBackgroundThenUi
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.telemetry.LaravelIdeaTelemetry
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.logViewer.settings.SentrySettingsState
import com.lorlalin.plugin_pack.ui.LinkLabel
import java.awt.Dimension
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class SentryAccessDialog(
    private val project: Project,
    private val access: CredentialsStorageAccess,
    private val existingUuid: String? = null,
    defaultDescription: String,
    initialBaseUrl: String
) : PositionAndWidthBasedDialog(project, "log-viewer-sentry-access") {
    private val descriptionField = JBTextField(defaultDescription)
    private val baseUrlField = JBTextField(initialBaseUrl)
    private val apiTokenField = JBPasswordField()
    /**
     * Shows progress while the token is checked; failures go to the dialog's error area instead.
     */
    private val statusField = JBLabel("Waiting for token")
    private val getTokenUrl =  LinkLabel("", initialBaseUrl)
    private val helpLabel = JBLabel("Needed scopes: event:read, project:read, organization:read")

    private val isNewToken get() = existingUuid == null

    init {
        title = if(isNewToken) "Add Sentry Credentials" else "Edit Sentry Credentials"
        myOKAction.putValue(Action.NAME, "Validate And Save")
        updateHelpLabel(initialBaseUrl)
        // Keeps the token link in step with each base URL edit; trailing slashes are dropped so
        // that a base URL ending in "/" gives no double slash before /settings.
        baseUrlField.document.addDocumentListener(object : DocumentListener {
            override fun removeUpdate(e: DocumentEvent) {
                update()
            }

            override fun insertUpdate(e: DocumentEvent) {
                update()
            }

            override fun changedUpdate(e: DocumentEvent) {
                update()
            }


            private fun update() {
                updateHelpLabel(baseUrlField.text.trimEnd('/'))
            }
        })
        // DialogWrapper builds its content through createCenterPanel here, so this must follow the
        // field setup above.
        init()
    }

    /**
     * Returns null on cancel; otherwise saves and returns the credential, once doOKAction has let
     * the dialog close.
     */
    fun showAndGetCredential(): SentryCredential? {
        if (!showAndGet()) return null

        val description = descriptionField.text.trim()
        val baseUrl = baseUrlField.text.trim()
        // Existing entries keep their stored token, which matches the read-only token row shown in
        // edit mode.
        val resultUuid = if(existingUuid == null) {
            access.addToken(description, String(apiTokenField.password))
        } else {
            access.updateDescription(existingUuid, description)

            existingUuid
        }

        access.addMetadataValue(resultUuid,  "baseUrl", baseUrl, "https://sentry.io")

        return SentryCredential(
            uuid = resultUuid,
            description = description,
            baseUrl = baseUrl,
        )
    }

    private fun updateHelpLabel(baseUrl: String) {
        getTokenUrl.setTextAndLink("Create new token (at $baseUrl)", "$baseUrl/settings/account/api/auth-tokens/new-token/")
    }

    override fun createCenterPanel(): JComponent = createFormContainer {
        it.minimumSize = Dimension(600, 0)
    }.apply {
        addField(JBLabel("Description"), descriptionField)
        addField(JBLabel("Base URL"), baseUrlField)
        if (isNewToken) {
            addField(JBLabel("API token"), apiTokenField)
        } else {
            addField(JBLabel("API token"), JBLabel("Is not editable"))
        }
        addField(JBLabel("Status"), statusField)
        addComponent(getTokenUrl)
        addComponent(helpLabel)
    }.panel

    /**
     * Only a blank or whitespace-only description blocks OK; the other fields are not checked
     * here.
     */
    override fun doValidate(): ValidationInfo? {
        return if (descriptionField.text.isBlank()) {
            ValidationInfo("Description is required", descriptionField)
        } else {
            null
        }
    }

    override fun doOKAction() {
        if (!isNewToken) {
            return super.doOKAction()
        }

        // These values are read before the background work starts, so the check uses what was on
        // screen when OK was pressed.
        val newBaseUrl = baseUrlField.text.trim()
        val token = String(apiTokenField.password)
        setErrorText(null)
        showMessage("Checking token...")
        // The first lambda yields null for a valid token, a message for a failed check, or a
        // failed Result when a call throws, such as SentryApiException on HTTP 401; the second
        // lambda acts on that Result.
        runInBackgroundThenUi(project,  {
            runCatching {
                // Default settings are enough because fetchOrganizations and fetchProjects read
                // only the base URL and token.
                val tempConfig = SentrySettingsState()

                val apiClient = SentryApiClient(tempConfig,  newBaseUrl,  token)

                showMessage("Checking token: organizations permission...")
                // nullize turns an empty list into null, so a token that sees zero organizations
                // fails here.
                val organizations = apiClient.fetchOrganizations().nullize()
                    ?: return@runCatching "No organizations found"

                showMessage("Checking token: projects permission...")
                // The token is valid if at least one organization exposes a project
                organizations.firstNotNullOfOrNull { apiClient.fetchProjects(it.slug).firstOrNull() }
                    ?: return@runCatching "No projects found"

                return@runCatching null
            }
        }, { result: Result<String?> ->

            result.exceptionOrNull()?.let {
                // An exception without a message gets a generic text, and the dialog stays open
                // for another attempt.
                showError(it.message ?: "Failed to check token")
                return@runInBackgroundThenUi
            }

            result.getOrNull()?.let {
                showError(it)
                return@runInBackgroundThenUi
            }

            LaravelIdeaTelemetry.sentryKeyInstalled()

            // Closing with OK makes showAndGet return true, which lets showAndGetCredential store
            // the token.
            return@runInBackgroundThenUi super.doOKAction()
        })
    }

    private fun showMessage(text: String) {
        statusField.text = text
    }

    private fun showError(text: String) {
        setErrorText(text)
    }

    override fun getPreferredFocusedComponent(): JComponent = apiTokenField
}
