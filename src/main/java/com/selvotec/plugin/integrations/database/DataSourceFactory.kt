/*
 * Turns a DatabaseConnectionConfig into an IDE data source. It looks up the driver, builds a JDBC
 * URL from driver id, host, port and database, and configures a LocalDataSource named after the
 * config. When a password is present, a background task stores it through the credential manager
 * and then hands registration back to the UI thread; otherwise the source is registered at once.
 * Registering adds the source to the project's manager, starts a refresh and records telemetry,
 * and failures appear as warning notifications.
 */
package com.selvotec.plugin.integrations.database

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.actions.RefreshActionsLogic
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.DatabaseDriverManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.database.model.properties.Level
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.threading.runInBackground
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.telemetry.LaravelIdeaTelemetry

class DataSourceFactory(private val project: Project) {
    /**
     * A driver id missing from subprotocolForDriverId yields null from buildJdbcUrl, which
     * createAndAddDataSource reports as an error.
     */
    companion object {
        /** The subprotocol is the second component of the JDBC url. Example: `jdbc:postgresql` */
        fun subprotocolForDriverId(driverId: String): String? = when (driverId) {
            "postgresql" -> "postgresql"
            "mariadb.10" -> "mysql"
            "redis" -> "redis"
            "sqlite.xerial" -> "sqlite"
            "sqlserver.ms" -> "sqlserver"
            "oracle.19" -> "oracle:thin"
            "mysql.8" -> "mysql"
            else -> null
        }

        fun buildJdbcUrl(driverId: String, host: String? = "", port: String? = "", database: String? = ""): String? {
            val subprotocol = subprotocolForDriverId(driverId) ?: return null

            return when (driverId) {
                "sqlite.xerial" -> "jdbc:$subprotocol:$database"
                "sqlserver.ms" -> {
                    // A null or empty database leaves out the databaseName property entirely.
                    if (database.isNullOrEmpty()) "jdbc:$subprotocol://$host:$port"
                    else "jdbc:$subprotocol://$host:$port;databaseName=$database"
                }

                "oracle.19" -> {
                    if (database.isNullOrEmpty()) "jdbc:$subprotocol:@$host:$port"
                    else "jdbc:$subprotocol:@$host:$port/$database"
                }

                else -> "jdbc:$subprotocol://$host:$port/${database.orEmpty()}"
            }
        }

        fun getDriverById(driverId: String): DatabaseDriver? {
            return DatabaseDriverManager.getInstance().getDriver(driverId)
        }
    }

    /**
     * Stops with a notification when the driver id is unknown or no URL can be built, and nothing
     * is added in that case.
     */
    fun createAndAddDataSource(config: DatabaseConnectionConfig) {
        val driver = getDriverById(config.driver)
        if (driver == null) {
            return showError("Driver not found for ID: ${config.driver}")
        }

        val url = buildJdbcUrl(config.driver, config.hostname, config.port, config.database)
        if (url == null) {
            return showError("Could not create a JDBC URL for driver: ${config.driver}")
        }

        val dataSource = LocalDataSource.fromDriver(
            driver,
            url,
            false
        ).also {
            // Recursively introspect everything (schemas, tables, columns, indexes, constraints, etc)
            it.name = config.name
            // A null username is stored as an empty string.
            it.username = config.username ?: ""
            it.introspectionLevel = Level.L3
        }

        // The password is saved before the source is registered, so the source is added with its
        // credentials already stored. invokeLater returns to the UI thread to do the adding.
        if (!config.password.isNullOrEmpty()) {
            runInBackground(project, "Add new datasource") {
                DatabaseCredentials.getInstance().credentialManager.setPassword(
                    dataSource,
                    OneTimeString(config.password),
                    dataSource.passwordStorage
                )

                invokeLater {
                    addDataSource(dataSource)
                }
            }
        } else {
            addDataSource(dataSource)
        }
    }

    /**
     * Exceptions thrown while adding, refreshing or sending telemetry are caught and shown as a
     * warning. A missing message becomes "Unknown error".
     */
    private fun addDataSource(dataSource: LocalDataSource) {
        try {
            val dataSourceManager = LocalDataSourceManager.getInstance(project)
            dataSourceManager.addDataSource(dataSource)
            databaseRefresh(dataSource)
            LaravelIdeaTelemetry.databaseAdded()
        } catch (e: Exception) {
            showError(e.message ?: "Unknown error")
        }
    }

    /**
     * Posted with invokeLater, so this can be called from both the background task and the UI
     * thread.
     */
    private fun showError(message: String) = invokeLater {
        showNotificationWarning(project, "Adding connection failed", message)
    }

    private fun databaseRefresh(source: LocalDataSource) = RefreshActionsLogic.runDataSourceGeneralRefresh(project, source)
}
