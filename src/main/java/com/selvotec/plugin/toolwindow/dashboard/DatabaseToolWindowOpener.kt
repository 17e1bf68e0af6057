/*
 * Routes a database connection config to the IDE's Database tool window. openAndSelect first looks
 * the tool window up, and only after activating it runs the three-stage data-source search, then
 * navigates to the match or offers to create one. If the tool window is absent, the flow ends with
 * a prompt to open plugin settings. The object keeps no state, so each call reads the project's
 * data sources again.
 */
package com.selvotec.plugin.toolwindow.dashboard

import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageUtil
import com.intellij.openapi.wm.ToolWindowManager
import com.selvotec.plugin.integrations.database.DataSourceFactory
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig

/**
 * Opens the Database tool window and selects a data source matching a configured
 * [DatabaseConnectionConfig]. If no matching data source is found, the user is
 * prompted to add it; if the Database tool window is missing, the user is
 * offered to install the Database plugin.
 */
object DatabaseToolWindowOpener {

    fun openAndSelect(project: Project, connection: DatabaseConnectionConfig) {
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Database")
        if (toolWindow == null) {
            suggestDatabasePluginInstallation(project)
            return
        }

        // The search and any dialog run inside the activation callback, so they happen once the
        // tool window is being shown.
        toolWindow.activate {
            try {
                val target = findMatchingDataSource(project, connection)
                if (target != null) {
                    target.navigate(true)
                } else {
                    suggestToAdd(project, connection)
                }
            } catch (ex: Throwable) {
                // Errors are deliberately ignored.
            }
        }
    }

    // Tries a match by name first, then by driver, then by database name.
    private fun findMatchingDataSource(project: Project, connection: DatabaseConnectionConfig): DbDataSource? {
        val dataSources = DbPsiFacade.getInstance(project).dataSources
        // A case-insensitive exact name match takes priority; for example, "SALES" matches the
        // config name "sales" before any driver check runs.
        dataSources.firstOrNull { dataSource -> matchesByName(dataSource, connection) }?.let { return it }
        // If the config's driver id is unknown to DataSourceFactory, the driver stage is skipped
        // entirely and the search falls through to the database-name stage.
        DataSourceFactory.getDriverById(connection.driver)?.let { driver ->
            dataSources.firstOrNull { dataSource -> matchesByDriver(dataSource, driver) }?.let { return it }
        }
        // This stage returns null when nothing matches, which makes the caller offer to add the
        // connection.
        return dataSources.firstOrNull { dataSource -> matchesByDatabaseName(dataSource, connection) }
    }

    private fun matchesByName(source: DbDataSource, connection: DatabaseConnectionConfig) =
        source.name.equals(connection.name, ignoreCase = true)

    private fun matchesByDriver(source: DbDataSource, driver: DatabaseDriver): Boolean =
        source.connectionConfig?.driverClass == driver.driverClass

    private fun matchesByDatabaseName(source: DbDataSource, connection: DatabaseConnectionConfig): Boolean {
        // A config without a database name can never match in this stage.
        val database = connection.database ?: return false
        // This is a substring test, so the database "sales" matches a data source named "Sales
        // Prod".
        return source.name.contains(database, ignoreCase = true)
    }

    private fun suggestToAdd(project: Project, connection: DatabaseConnectionConfig) {
        val confirmed = MessageUtil.showYesNoDialog(
            "Unable to Find Database",
            "The database '${connection.name}' could not be found. Would you like to add it?",
            project,
            "Add",
        )
        // A data source is created only when the user confirms; declining leaves the project
        // unchanged.
        if (confirmed) {
            DataSourceFactory(project).createAndAddDataSource(connection)
        }
    }

    private fun suggestDatabasePluginInstallation(project: Project) {
        val shouldInstall = MessageUtil.showYesNoDialog(
            "No Database Plugin",
            "The Database plugin is not installed. Would you like to install it?",
            project,
            "Install",
        )
        if (shouldInstall) {
            PluginManagerConfigurable.showPluginConfigurable(
                project,
                listOf(PluginId.getId("com.intellij.database")),
            )
        }
    }
}
