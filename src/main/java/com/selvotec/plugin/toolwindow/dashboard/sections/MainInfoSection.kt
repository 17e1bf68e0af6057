/*
 * Builds the dashboard section that shows the Laravel version, environment, application URL and
 * the project's database connections, each connection with a link that opens it in the database
 * tool window. A placeholder label sits in the body until populate runs. populate calls getData in
 * smart mode to read config values and connections, then switches to the UI thread, where getItems
 * turns that data into label/component rows. It lays those rows out in a form container and hands
 * the finished panel to the callback.
 */
package com.selvotec.plugin.toolwindow.dashboard.sections

import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig
import com.selvotec.plugin.integrations.database.providers.LaravelDatabaseConfigConnectionProvider
import com.selvotec.plugin.toolwindow.dashboard.DatabaseToolWindowOpener
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.ui.createHorizontalPanel
import com.lorlalin.plugin_pack.ui.LinkLabel
import javax.swing.JComponent
import javax.swing.JPanel

class MainInfoSection(private val settings: LaravelIdeaSettings) : DashboardSection() {

    init {
        // Shown until the caller places the callback's panel; populate itself never removes it.
        body.add(JBLabel("Waiting for project initialization..."))
    }

    override fun populate(callback: (JPanel) -> Unit) {
        // Data is collected in smart mode; the form is built on the UI thread.
        runSmartAndThenUi(settings, { getData() }) { data ->
            val container = createFormContainer()

            getItems(data).forEach { (label, comp) ->
                if (label == null) {
                    if (comp != null) {
                        container.addComponent(comp, true)
                    }
                } else {
                    container.addField(JBLabel(label), comp)
                }
            }

            callback(container.panel)
        }
    }

    private fun getItems(data: ApplicationData): List<DashboardInfoItem> {
        val items = mutableListOf<DashboardInfoItem>()
        // The version comes from settings, not from ApplicationData, so it is read on the UI
        // thread.
        items += DashboardInfoItem("Laravel version", JBLabel(settings.frameworkVersion().toString()))
        items += DashboardInfoItem("Environment", JBLabel(data.environment))

        // The URL row appears only when getData kept a non-null URL.
        data.url?.let { url ->
            items += DashboardInfoItem("Application URL", LinkLabel(link = url))
        }

        // With no connections, the spacer (" " with no component) and the "Databases" heading are
        // left out too, so only two or three rows remain.
        if (data.connections.isNotEmpty()) {
            items += DashboardInfoItem(" ", null)
            items += DashboardInfoItem("Databases", null)
            data.connections.forEach { connection ->
                items += DashboardInfoItem(null, buildDatabaseRow(connection))
            }
        }

        return items
    }

    private fun getData(): ApplicationData {
        val items = settings.config

        // A missing app.env shows as "unknown", and app.url goes through nullize so getItems can
        // skip an empty URL.
        return ApplicationData(
            environment = items.getConfigValue("app.env")?.value ?: "unknown",
            url = items.getConfigValue("app.url")?.value?.nullize(),
            connections = LaravelDatabaseConfigConnectionProvider().getConnectionInfos(settings.project),
        )
    }

    private fun buildDatabaseRow(connection: DatabaseConnectionConfig): JPanel {
        // The tooltip is the driver, plus " - database" only when the database is non-blank; for
        // example, driver mysql with database shop gives "mysql - shop", and a blank database
        // gives "mysql".
        val context = buildString {
            append(connection.driver)
            if (!connection.database.isNullOrBlank()) {
                append(" - ")
                append(connection.database)
            }
        }

        val nameLabel = JBLabel(connection.name).apply {
            toolTipText = context
            border = JBUI.Borders.emptyRight(8)
        }

        val openButton = ActionLink("Open in the Database tab").apply {
            isFocusable = false
            margin = JBUI.insets(2, 8)
            addActionListener {
                // Each row's listener captures its own connection, so the link opens that
                // connection.
                DatabaseToolWindowOpener.openAndSelect(settings.project, connection)
            }
        }

        return createHorizontalPanel(nameLabel, openButton)
    }

    /**
     * A null label marks a row with no caption, as populate handles it.
     */
    private data class DashboardInfoItem(val label: String?, val valueComponent: JComponent?)

    private class ApplicationData(
        val environment: String,
        val url: String?,
        val connections: List<DatabaseConnectionConfig>,
    )
}
