/*
 * Registers migrations as a database metadata source with id "migrations"; its table fetcher is a
 * DatabaseFromMigrations built from the project's LaravelIdeaSettings, and it has no settings
 * page.
 */
package com.selvotec.plugin.eloquent.database.migrations

import com.intellij.openapi.project.Project
import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.DatabaseTablesConfigurable
import com.selvotec.plugin.eloquent.database.DatabaseTablesFetcher
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class DatabaseFromMigrationsMetaSource : DatabaseMetaSource {
    override val id: String
        get() = "migrations"
    override val name: String
        get() = "Migrations"

    override fun getTablesFetcher(project: Project): DatabaseTablesFetcher {
        return DatabaseFromMigrations(LaravelIdeaSettings.getInstance(project))
    }

    /**
     * Null means this source offers no configuration UI.
     */
    override fun getConfigurable(project: Project): DatabaseTablesConfigurable? {
        return null
    }
}
