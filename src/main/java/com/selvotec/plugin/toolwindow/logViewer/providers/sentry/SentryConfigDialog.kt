/*
 * Lets the user pick a Sentry organization and project, a lookback period and an event limit, then
 * writes the choices into the shared SentrySettingsState when OK is pressed. Loading starts in
 * beforeShowCallback and works in a chain. loadOrganizations fetches in the background through
 * SentryApiClient, using the stored base URL and the current token, then fills the organization
 * combo. Selecting an organization triggers loadProjects, which fills the project combo. Whether
 * each combo is enabled also marks whether its list loaded, and doValidate relies on that. The Api
 * Access action swaps the token and restarts the chain.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.JBColor
import com.intellij.ui.JBIntSpinner
import com.intellij.ui.components.JBLabel
import com.selvotec.plugin.common.threading.runInBackgroundThenUi
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.logViewer.settings.SentrySettingsState
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerProviderSettingsDialog
import com.lorlalin.plugin_pack.ui.ComboBoxItem
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JTextField

/**
 * token is a var so the Api Access action can replace it before organizations are fetched again.
 */
class SentryConfigDialog(
    private val project: Project,
    provider: SentryLogEventsProvider,
    private val configuration: SentrySettingsState,
    private var token: String
) : LogViewerProviderSettingsDialog(project, provider, "sentry") {

    /**
     * Starts empty; setLoading hides and clears it, showError fills and shows it.
     */
    private val errorLabel = JBLabel("").apply { foreground = JBColor.RED }
    /**
     * Both combos start disabled and stay so until a non-empty list is loaded, which keeps
     * doValidate from passing early.
     */
    private val orgComboBox = ComboBox<ComboBoxItem<String>>().apply { isEnabled = false }
    private val projectComboBox = ComboBox<ComboBoxItem<String>>().apply { isEnabled = false }
    private val periodField = JTextField(configuration.period)
    /**
     * Seeded from the stored limit and bounded to 1..100 in steps of 1.
     */
    private val eventsLimitSpinner = JBIntSpinner(configuration.eventsLimit, 1, 100, 1)

    init {
        title = "Configure Sentry"
        init()
    }

    /**
     * Runs before the dialog is shown, after init has built the panel, so the combos exist when
     * results arrive.
     */
    override fun beforeShowCallback() {
        loadOrganizations()
    }

    override fun createCenterPanel(): JComponent {
        val container = createFormContainer {
            it.minimumSize = Dimension(600, 0)
        }

        // The enabled and non-empty guard ignores events fired while populateOrganizations clears
        // and fills the combo with it disabled, so projects load only for a real selection.
        orgComboBox.addActionListener {
            if (orgComboBox.isEnabled && orgComboBox.itemCount > 0) { loadProjects() }
        }

        container.addField(JBLabel("Organization"), orgComboBox)
        container.addField(JBLabel("Project"), projectComboBox)
        container.addField(JBLabel("Period"), periodField)
        container.addField(JBLabel("Max events limit"), eventsLimitSpinner)
        container.addField(JBLabel(""), errorLabel)

        return container.panel
    }

    /**
     * Clears any error and disables both combos, then fetches in the background. A missing base
     * URL is thrown inside runCatching, so it reaches the failure branch and is shown in the
     * label.
     */
    private fun loadOrganizations() {
        setLoading(true)
        runInBackgroundThenUi(project, {
            runCatching {
                val baseUrl = configuration.loadBaseUrl()
                    ?: throw SentryApiException("Sentry API base URL is not set")
                val apiClient = SentryApiClient(configuration, baseUrl, token)
                apiClient.fetchOrganizations()
            }
        }) { result ->
            setLoading(false)

            result.onFailure {
                showError(it.message ?: "Failed to load organizations")
            }.onSuccess {
                populateOrganizations(it)
            }
        }
    }

    private fun populateOrganizations(organizations: List<SentryOrganizationDto>) {
        // Disabling before removeAllItems and addItem keeps the listener from starting project
        // loads for intermediate selections.
        orgComboBox.isEnabled = false
        orgComboBox.removeAllItems()

        // With no organizations the combo stays disabled, so validation keeps asking to load one.
        if (organizations.isEmpty()) {
            showError("No organizations found")
            return
        }

        for (organization in organizations) {
            orgComboBox.addItem(ComboBoxItem(organization.slug, organization.name))
        }
        orgComboBox.isEnabled = true

        // Reselects the stored slug; if it is not in the list, indexOfFirst gives -1 and the first
        // organization is chosen.
        val selectedIndex = organizations.indexOfFirst { it.slug == configuration.organizationSlug }

        orgComboBox.selectedIndex = if (selectedIndex >= 0) { selectedIndex } else { 0 }
    }

    /**
     * Returns quietly when nothing is selected or the item id is not a String.
     */
    private fun loadProjects() {
        val orgSlug = (orgComboBox.selectedItem as? ComboBoxItem<*>)?.id as? String ?: return

        // Clearing the old projects first means a previous organization's project cannot be
        // submitted while the fetch runs.
        projectComboBox.isEnabled = false
        projectComboBox.removeAllItems()

        runInBackgroundThenUi(project, {
            val baseUrl = configuration.loadBaseUrl()
                ?: throw SentryApiException("Sentry API base URL is not set")
            val apiClient = SentryApiClient(configuration, baseUrl, token)
            runCatching { apiClient.fetchProjects(orgSlug) }
        }) { result ->
            result.onFailure {
                showError(it.message ?: "Failed to load projects")
            }.onSuccess {
                populateProjects(it)
            }
        }
    }

    /**
     * Items are keyed by project id and labelled "name (slug)", e.g. name Backend, slug api gives
     * "Backend (api)". An empty list leaves the combo disabled.
     */
    private fun populateProjects(projects: List<SentryProjectDto>) {
        projectComboBox.removeAllItems()

        for (projectDto in projects) {
            projectComboBox.addItem(ComboBoxItem(projectDto.id, "${projectDto.name} (${projectDto.slug})"))
        }

        if (projects.isEmpty()) {
            projectComboBox.isEnabled = false
        } else {
            projectComboBox.isEnabled = true

            val selectedIndex = projects.indexOfFirst { it.id == configuration.projectId }
            projectComboBox.selectedIndex = if (selectedIndex >= 0) { selectedIndex } else { 0 }
        }
    }

    /**
     * Passing false only clears the error; the populate methods decide when the combos are enabled
     * again.
     */
    private fun setLoading(isLoading: Boolean) {
        errorLabel.text = ""
        errorLabel.isVisible = false

        if (isLoading) {
            orgComboBox.isEnabled = false
            projectComboBox.isEnabled = false
        }
    }

    private fun showError(message: String) {
        errorLabel.text = message
        errorLabel.isVisible = true
    }

    /**
     * Checks run in order: organization, then project, then period, and the first failure is
     * reported.
     */
    override fun doValidate(): ValidationInfo? {
        if (!orgComboBox.isEnabled || orgComboBox.selectedItem == null) {
            return ValidationInfo("Load and select an organization", orgComboBox)
        }

        if (!projectComboBox.isEnabled || projectComboBox.selectedItem == null) {
            return ValidationInfo("Select a project", projectComboBox)
        }

        // Needs digits followed by exactly one of s, m, h, d, w: "14d" and "24h" pass, while
        // "2mo", "d" and "14 d" fail. The text is not trimmed here, so " 14d" fails even though
        // doOKAction trims it.
        if (!Regex("^\\d+[smhdw]$").matches(periodField.text)) {
            return ValidationInfo("Invalid period (e.g. 14d, 24h, 1w)", periodField)
        }

        return null
    }

    /**
     * Reached only after doValidate returns null, so both combos have a selected item for the
     * casts below.
     */
    override fun doOKAction() {
        configuration.organizationSlug = (orgComboBox.selectedItem as? ComboBoxItem<*>)?.id as String
        configuration.projectId = (projectComboBox.selectedItem as? ComboBoxItem<*>)?.id as String
        configuration.period = periodField.text.trim()
        configuration.eventsLimit = eventsLimitSpinner.value as Int
        // Marks the provider as configured alongside the saved values.
        configuration.configured = true
        super.doOKAction()
    }

    /**
     * Keeps the inherited left-side actions and appends the Api Access button.
     */
    override fun createLeftSideActions() = super.createLeftSideActions().toList().plus(ourLeftSideActions()).toTypedArray()

    fun ourLeftSideActions(): Array<Action> = arrayOf(object : DialogWrapper.DialogWrapperAction("Api Access") {
        override fun doAction(e: ActionEvent) {
            // Cancelling the credentials dialog leaves the token and the loaded lists unchanged.
            val token = configuration.showDialog(project) ?: return

            this@SentryConfigDialog.token = token
            loadOrganizations()
        }
    })

    /**
     * Focus starts on the project combo.
     */
    override fun getPreferredFocusedComponent(): JComponent = projectComboBox
}
