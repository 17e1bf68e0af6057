/*
 * Lets the user choose which detected database connections to register. Each connection gets a
 * read-only form row with one checkbox, and ticking it records the choice in a map keyed by
 * connection and decides whether OK is enabled. While the dialog is open the list can grow: a
 * left-side action fetches cluster connections over the network and passes them to addConnections,
 * which registers new rows and rebuilds the layout. After the dialog closes with OK,
 * showAndAddConnections passes every ticked connection to DataSourceFactory.
 */
package com.selvotec.plugin.integrations.database

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.threading.runNetworkCallThenUi
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.laravelCloud.api.LaravelCloudApiClient
import com.selvotec.plugin.toolwindow.laravelCloud.settings.LaravelCloudSettings
import com.selvotec.plugin.toolwindow.laravelCloud.ui.LaravelCloudCredentialsDialog
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ReadOnlyContainerEditor
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel

class AddFoundDatabaseConnectionDialog(
    val settings: LaravelIdeaSettings,
    connections: List<DatabaseConnectionConfig>
) : PositionAndWidthBasedDialog(settings.project, "add_found_databases") {
    /**
     * Copied into a mutable list so fetched cloud connections can be appended. Rows are shown and
     * filtered in this order.
     */
    private val connections: MutableList<DatabaseConnectionConfig> = connections.toMutableList()

    /**
     * Every connection starts unticked. Keys are matched by the config's equals and hashCode, so
     * configs that compare equal share one selection flag.
     */
    private val selected: MutableMap<DatabaseConnectionConfig, Boolean> =
        this.connections.associateWith { false }.toMutableMap()

    private val formContainer: FormContainer = createFormContainer { it.border = BorderFactory.createEmptyBorder() }

    /**
     * Built on first use, by either the center panel or addConnections. It wraps the same form
     * panel that the rows are registered into.
     */
    private val scrollPane: JBScrollPane by lazy {
        JBScrollPane(formContainer.panel).also {
            it.horizontalScrollBarPolicy = JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER
            it.preferredSize = Dimension(600, 300)
            it.border = BorderFactory.createEmptyBorder()
        }
    }

    /**
     * Built when createCenterPanel is first called during init(). The rows for the starting
     * connections are registered here, so addConnections must register only the rows it adds.
     */
    private val panel: JPanel by lazy {
        val panel = JPanel(BorderLayout())
        panel.add(JBLabel("Found database connections:").also {
            it.border = BorderFactory.createEmptyBorder(0, 10, 5, 0)
        }, BorderLayout.NORTH)
        connections.forEach {
            ConnectionEditor(it).registerFields(formContainer)
        }
        panel.add(scrollPane, BorderLayout.CENTER)
        panel
    }

    /**
     * init() builds the dialog, including the center panel. selectedListener then disables OK,
     * because nothing is ticked yet.
     */
    init {
        title = "Add Database Connections"
        setOKButtonText("Add Selected")
        init()
        selectedListener()
    }

    override fun createCenterPanel(): JComponent = panel

    /**
     * The cloud action is offered only when cloud settings are initialized. Otherwise the dialog
     * has no left-side buttons.
     */
    override fun createLeftSideActions(): Array<Action> {
        val cloudIntegrationSettings = LaravelCloudSettings.getInstance(settings.project)
        if (cloudIntegrationSettings.isInitialized().not()) {
            return emptyArray()
        }

        return arrayOf(
            object : AbstractAction("Add Laravel Cloud Databases") {
                override fun actionPerformed(e: ActionEvent) {
                    val token = cloudIntegrationSettings.getApiToken(settings.project)
                    // With no stored token, the credentials dialog asks for one, and the fetch
                    // runs with the token it returns. Its second callback argument is ignored.
                    if (token == null) {
                        LaravelCloudCredentialsDialog()
                            .showDialog(settings.project) { newToken, _ -> addCloudDatabases(newToken) }

                        return
                    }

                    addCloudDatabases(token)
                }

                // The clusters are fetched by getData, and processInUI then either warns that none
                // were found or appends them. Any non-empty result goes straight to
                // addConnections.
                private fun addCloudDatabases(token: String) = runNetworkCallThenUi(
                    getData = { LaravelCloudApiClient(token).fetchDatabaseClusters() },
                    processInUI = { newConnections ->
                        if (newConnections.isEmpty()) {
                            showNotificationWarning(
                                settings.project,
                                "Laravel Cloud",
                                "No available database clusters found."
                            )
                        } else {
                            addConnections(newConnections)
                        }
                    }
                )
            }
        )
    }

    /**
     * OK is enabled only while at least one connection is ticked. This runs after every checkbox
     * change and after rows are added.
     */
    private fun selectedListener() {
        isOKActionEnabled = filteredConnections().isNotEmpty()
    }

    /**
     * Keeps list order. A connection with no entry in the map counts as unticked.
     */
    private fun filteredConnections(): List<DatabaseConnectionConfig> = connections.filter { selected[it] == true }

    /**
     * Blocks until the dialog closes. Cancel adds nothing; OK creates one data source per ticked
     * connection, in list order.
     */
    fun showAndAddConnections() {
        if (showAndGet().not()) {
            return
        }

        val factory = DataSourceFactory(settings.project)
        filteredConnections().forEach(factory::createAndAddDataSource)
    }

    /**
     * New rows are appended below the existing ones and start unticked. Because the dialog is
     * already shown, the form must regenerate its layout and the panels must revalidate and
     * repaint before the added rows appear.
     */
    fun addConnections(newConnections: List<DatabaseConnectionConfig>) {
        connections.addAll(newConnections)
        for (connection in newConnections) {
            selected[connection] = false
            ConnectionEditor(connection).registerFields(formContainer)
        }
        formContainer.regenerateLayout()
        formContainer.panel.revalidate()
        formContainer.panel.repaint()
        scrollPane.revalidate()
        selectedListener()
    }

    /**
     * One checkbox row per connection. As an inner class, its listener writes straight into the
     * dialog's selected map.
     */
    private inner class ConnectionEditor(
        private val connection: DatabaseConnectionConfig
    ) : ReadOnlyContainerEditor() {
        private val checkbox: JBCheckBox = JBCheckBox(formatConnectionDetails(connection), false).also {
            it.addActionListener { _ ->
                selected[connection] = it.isSelected

                selectedListener()
            }
        }

        override fun registerFields(container: FormContainer) {
            container.addField(null, checkbox)
        }

        override fun getComponents(): List<JComponent> {
            return listOf(checkbox)
        }

        /**
         * For name "main", driver "mysql.8", hostname "db", port "3306" and database "app", the
         * label shows "main" followed by "mysql.8 | db:3306 | app" in the theme's disabled colour.
         * A null port drops ":3306", and a null hostname or database drops that part.
         */
        private fun formatConnectionDetails(config: DatabaseConnectionConfig): String {
            val details = buildList {
                add(config.driver)
                config.hostname?.let { add("$it${config.port?.let { p -> ":$p" } ?: ""}") }
                config.database?.let(::add)
            }

            val textColor: Color = JBUI.CurrentTheme.Label.disabledForeground()
            // The HTML font tag needs a #rrggbb string, so only the red, green and blue channels
            // are formatted and alpha is dropped.
            val hexTextColor = String.format("#%02x%02x%02x", textColor.red, textColor.green, textColor.blue)

            return "<html><span style='white-space:nowrap;'>${config.name} <font color='$hexTextColor'>${
                details.joinToString(" | ")
            }</font></span></html>"
        }
    }
}
