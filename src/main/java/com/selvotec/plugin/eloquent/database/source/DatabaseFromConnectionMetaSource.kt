/*
 * Registers the "connection" table source and, on each request, picks the fetcher from the stored
 * migrations flag. When the flag is on, the connection fetcher and a migrations reader are
 * combined in DatabaseWithMigrationsFetcher. Otherwise only the connection fetcher is returned.
 * getConfigurable gives a new settings panel each time it is called.
 */
package com.selvotec.plugin.eloquent.database.source

import com.intellij.openapi.project.Project
import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.DatabaseTablesFetcher
import com.selvotec.plugin.eloquent.database.DatabaseWithMigrationsFetcher
import com.selvotec.plugin.eloquent.database.migrations.DatabaseFromMigrations
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class DatabaseFromConnectionMetaSource : DatabaseMetaSource {
    override val id = "connection"
    override val name = "Connection"
    override fun getTablesFetcher(project: Project): DatabaseTablesFetcher {
        val instance = DatabaseSettings.getInstance(project)
        // The flag is read on every call, so a change saved in the panel applies from the next
        // fetch. Missing settings count as false.
        return if (instance?.fetchMigrationsForEloquent == true) {
            DatabaseWithMigrationsFetcher(
                DatabaseFromConnectionTablesFetcher(project),
                DatabaseFromMigrations(LaravelIdeaSettings.getInstance(project)),
            )
        } else {
            DatabaseFromConnectionTablesFetcher(
                project = project,
            )
        }
    }

    override fun getConfigurable(project: Project): DatabaseFromConnectionConfigurable {
        return DatabaseFromConnectionConfigurable(project)
    }
}
