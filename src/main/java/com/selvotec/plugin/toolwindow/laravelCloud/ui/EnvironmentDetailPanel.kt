/*
 * Shows the environment selected in EnvironmentsViewModel as a Swing panel: a header with the
 * name, a Manage link and the last-deploy time, above Main, Deployment Log and Environment
 * Variables tabs. The constructor builds the widgets once, renders any current selection and then
 * registers with the model. Each selection callback refills every widget through showEnvironment,
 * which also asks the model for deployment logs. Logs arrive later through onDeploymentLogsFetched
 * and are shown only if they still belong to the selected environment. dispose must be called to
 * unregister from the model.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.selvotec.plugin.toolwindow.laravelCloud.model.Environment
import com.selvotec.plugin.toolwindow.laravelCloud.ui.model.EnvironmentsViewModel
import com.selvotec.plugin.toolwindow.laravelCloud.util.toRelativeTime
import com.lorlalin.plugin_pack.ui.LinkLabel
import java.awt.BorderLayout
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.border.EmptyBorder
import javax.swing.border.MatteBorder
import javax.swing.table.DefaultTableModel

class EnvironmentDetailPanel(private val model: EnvironmentsViewModel) : JPanel(BorderLayout()),
    EnvironmentsViewModel.OnEnvironmentSelected, EnvironmentsViewModel.OnDeploymentLogsFetched, Disposable {

    private val headerPanel = JPanel(BorderLayout())
    private val tabbedPane = JBTabbedPane()

    // Header components
    private val nameLabel = JBLabel()
    private val manageLink = LinkLabel()
    private val lastDeployedLabel = JBLabel()
    private val warningBanner: JBLabel = JBLabel()

    // Deployment Log tab
    private val logTextArea = JBTextArea()

    // Environment Variables tab
    private val envVarsTableModel =
        DefaultTableModel(arrayOf("KEY", "VALUE"), 0)
    internal val envVarsTable = JBTable(envVarsTableModel)

    // Main tab components
    private val mainStatusLabel = JBLabel()
    private val mainDeploymentStatusLabel = JBLabel()
    private val mainDeploymentFailureReasonTitle = JBLabel("Failure Reason:")
    private val urlLabel = LinkLabel()
    private val mainDeploymentFailureReasonLabel = JBLabel()
    private val mainBranchLabel = JBLabel()
    private val mainLastDeployedLabel = JBLabel()
    private val mainPhpVersionLabel = JBLabel()

    /**
     * Id of the environment shown last, or null before the first one; it separates switching
     * environments from re-showing the same one.
     */
    private var lastEnvironmentId: String? = null


    init {
        buildHeader()
        buildTabs()

        add(headerPanel, BorderLayout.NORTH)
        add(tabbedPane, BorderLayout.CENTER)

        // Show the current selection, then listen for further changes
        model.selectedEnvironment?.let { showEnvironment(it) }
        // Registration happens only after the initial render, and dispose removes it again.
        model.addListener(this)
    }

    private fun buildHeader() {
        // A one-pixel bottom line separates the header from the tabs.
        headerPanel.border = MatteBorder(0, 0, 1, 0, JBColor.border())

        val infoPanel = JPanel()
        infoPanel.layout = BoxLayout(infoPanel, BoxLayout.Y_AXIS)
        infoPanel.border = EmptyBorder(JBUI.insets(10, 12, 8, 12))

        // Top line: env name (bold) + Manage link on left, last deployed on right
        val nameRow = JPanel(BorderLayout(8, 0))
        nameRow.isOpaque = false
        nameLabel.font = UIUtil.getLabelFont().deriveFont(Font.BOLD, 14f)
        val namePanel = JPanel()
        namePanel.layout = BoxLayout(namePanel, BoxLayout.X_AXIS)
        namePanel.add(nameLabel)
        manageLink.border = JBUI.Borders.emptyLeft(8)
        namePanel.add(manageLink)
        nameRow.add(namePanel, BorderLayout.WEST)
        nameRow.add(lastDeployedLabel, BorderLayout.EAST)
        lastDeployedLabel.foreground = UIUtil.getLabelDisabledForeground()
        infoPanel.add(nameRow)
        infoPanel.add(Box.createVerticalStrut(4))
        warningBanner.isOpaque = true
        warningBanner.border = JBUI.Borders.empty(6, 12)
        warningBanner.isVisible = false



        headerPanel.add(infoPanel, BorderLayout.CENTER)
        headerPanel.add(warningBanner, BorderLayout.SOUTH)
    }

    private fun buildTabs() {
        // Main tab
        tabbedPane.addTab("Main", buildMainTab())

        // Deployment Log tab
        logTextArea.isEditable = false
        // Monospaced text without wrapping keeps log columns aligned, and the scroll pane handles
        // long lines horizontally.
        logTextArea.font = Font("Monospaced", Font.PLAIN, 12)
        logTextArea.wrapStyleWord = false
        logTextArea.lineWrap = false
        val logScrollPane = JBScrollPane(logTextArea)
        logScrollPane.border = JBUI.Borders.empty()

        tabbedPane.addTab("Deployment Log", logScrollPane)

        // Environment Variables tab
        envVarsTable.tableHeader.reorderingAllowed = false
        envVarsTable.emptyText.text = "No environment variables"
        envVarsTable.fillsViewportHeight = true
        // Removing the editor for Object, the root of every column class, leaves no editor for any
        // cell, so the table is read-only.
        envVarsTable.setDefaultEditor(Any::class.java, null)
        val renderer = EnvironmentValueCellRenderer()
        // Only column 1, VALUE, gets the custom renderer, and the KEY column keeps the default.
        envVarsTable.columnModel.getColumn(1).cellRenderer = renderer
        envVarsTable.rowHeight = 28
        // Renderers only paint cells and receive no input, so press and release events are passed
        // to the renderer along with the table.
        envVarsTable.addMouseListener(object: MouseAdapter() {
            override fun mousePressed(e: MouseEvent) = handleMouseEvent(e)
            override fun mouseReleased(e: MouseEvent) = handleMouseEvent(e)
            private fun handleMouseEvent(e: MouseEvent) {
                renderer.handleMouseEvent(envVarsTable, e)
            }
        })
        tabbedPane.addTab("Environment Variables", JBScrollPane(envVarsTable))
    }

    private fun buildMainTab(): JPanel {
        val panel = JPanel(GridBagLayout())
        panel.border = EmptyBorder(JBUI.insets(16))
        // Labels are drawn two points larger than the default label font, for example 13 becomes
        // 15.
        val fontSize = UIUtil.getLabelFont().size + 2f

        // The failure-reason title is a field rather than a fresh label, so showEnvironment can
        // hide it together with its value.
        val rows = listOf(
            JBLabel("Domain:") to urlLabel,
            JBLabel("Status:") to mainStatusLabel,
            JBLabel("Deployment Status:") to mainDeploymentStatusLabel,
            mainDeploymentFailureReasonTitle to mainDeploymentFailureReasonLabel,
            JBLabel("Branch:") to mainBranchLabel,
            JBLabel("Last Deployed At:") to mainLastDeployedLabel,
            JBLabel("PHP Major Version:") to mainPhpVersionLabel
        )

        // Each constraints object is reused for every row with only gridy changed; GridBagLayout
        // stores a copy on each add.
        val labelConstraints = GridBagConstraints().apply {
            gridx = 0
            anchor = GridBagConstraints.WEST
            insets = JBUI.insets(4, 0, 4, 12)
        }
        val valueConstraints = GridBagConstraints().apply {
            gridx = 1
            anchor = GridBagConstraints.WEST
            weightx = 1.0
            fill = GridBagConstraints.HORIZONTAL
            insets = JBUI.insets(4, 0)
        }
        val glueConstraints = GridBagConstraints().apply {
            gridx = 0
            gridwidth = 2
            weighty = 1.0
            fill = GridBagConstraints.VERTICAL
        }

        rows.forEachIndexed { index, (label, value) ->
            label.foreground = UIUtil.getLabelDisabledForeground()
            label.font = label.font.deriveFont(fontSize)
            value.font = value.font.deriveFont(fontSize)
            labelConstraints.gridy = index
            valueConstraints.gridy = index
            panel.add(label, labelConstraints)
            panel.add(value, valueConstraints)
        }

        // A glue cell in row 7, after the seven data rows, takes all extra height through weighty
        // 1.0, which keeps the rows packed at the top.
        glueConstraints.gridy = rows.size
        panel.add(Box.createGlue(), glueConstraints)

        return panel
    }

    private fun showEnvironment(environment: Environment) {
        // Only a change of environment resets to the Main tab and clears the old log; re-showing
        // the same id keeps the chosen tab and current log text.
        if (lastEnvironmentId != environment.id) {
            tabbedPane.selectedIndex = 0
            logTextArea.text = ""
        }
        lastEnvironmentId = environment.id
        // Logs are requested on every call with a deployment id, and the reply comes back through
        // onDeploymentLogsFetched. With no deployment id, nothing is fetched and the log tab stays
        // empty or unchanged.
        environment.deploymentId?.let {
            model.fetchDeploymentLogs(it)
        }

        // Header
        nameLabel.text = environment.name
        nameLabel.toolTipText = "Branch: ${environment.name}"

        // Manage link: https://cloud.laravel.com/{org-slug}/{app-slug}/{env-slug}
        val orgSlug = model.organizationSlug
        val appSlug = model.applicationSlug
        // The link is built only when both slugs are known, with the environment's own slug as the
        // last path segment; otherwise it is hidden.
        if (orgSlug != null && appSlug != null) {
            manageLink.setTextAndLink(
                "Manage",
                "https://cloud.laravel.com/${orgSlug}/${appSlug}/${environment.slug}"
            )
            manageLink.isVisible = true
        } else {
            manageLink.isVisible = false
        }

        // A missing deploy time reads "Last deployed: No information".
        lastDeployedLabel.text = "Last deployed: ${environment.lastDeployedAt?.toRelativeTime() ?: "No information"}"

        // Main tab
        urlLabel.setTextAndLink(environment.vanityDomain, environment.vanityDomain)
        mainBranchLabel.text = environment.branchName
        mainStatusLabel.text = environment.status.displayName
        mainDeploymentStatusLabel.text = environment.deploymentStatus.displayName

        if (environment.lastDeploymentFailureReason != null) {
            // The reason is XML-escaped before going into the HTML label, so characters like <
            // appear literally. The fixed 500px body width makes long reasons wrap instead of
            // widening the panel.
            mainDeploymentFailureReasonLabel.text = "<html><body style='width: 500px'>${StringUtil.escapeXmlEntities(environment.lastDeploymentFailureReason)}</body></html>"

            // Title and value are shown or hidden together, so the grid never has a title without
            // its text.
            mainDeploymentFailureReasonLabel.isVisible = true
            mainDeploymentFailureReasonTitle.isVisible = true
        } else {
            mainDeploymentFailureReasonLabel.isVisible = false
            mainDeploymentFailureReasonTitle.isVisible = false
        }

        mainLastDeployedLabel.text = environment.lastDeployedAt?.toRelativeTime() ?: "No information"
        mainPhpVersionLabel.text = environment.phpMajorVersion

        // Environment Variables tab
        envVarsTableModel.rowCount = 0
        environment.environmentVariables.forEach { (key, value) ->
            envVarsTableModel.addRow(arrayOf(key, value))
        }

        // Visibility toggles and new text lengths change the layout, so a layout pass is requested
        // before the repaint.
        this.revalidate()
        this.repaint()
    }

    /**
     * A null selection is ignored, so the panel keeps showing the last environment.
     */
    override fun onEnvironmentSelected(environment: Environment?) {
        if (environment != null) {
            showEnvironment(environment)
        }
    }

    override fun dispose() {
        model.removeListener(this)
    }

    override fun onDeploymentLogsFetched(deploymentId: String, logs: List<String>) {
        val environment = model.selectedEnvironment
        // The check is against the model's current selection, so logs for an environment that is
        // no longer selected, or for an older deployment, are dropped.
        if (environment?.deploymentId == deploymentId) {
            // Escape sequences are stripped from each line before the lines are joined with
            // newlines. Moving the caret to the end scrolls the view to the latest line.
            logTextArea.text = logs.joinToString("\n") { specialConsoleSymbolsRegex.replace(it, "") }
            logTextArea.caretPosition = logTextArea.document.length
        }
    }
}

// ANSI escape sequences (colors, cursor moves) that deployment log lines carry
private val specialConsoleSymbolsRegex = Regex("\u001B\\[[0-9;?]*[ -/]*[@-~]")
