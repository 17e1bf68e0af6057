/*
 * Defines the contract through which the plugin looks up its pluggable implementations, one list
 * per kind, plus a shared rule for choosing the database meta source. The companion's instance
 * returns the package-level extensionPoints value, so ExtensionPoints.instance gives the
 * registry-backed PluginExtensionPoints.
 */
package com.selvotec.plugin.extension.extensionPoints

import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.SchemaDumpSource
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.integrations.database.providers.DatabaseConnectionProvider
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.selvotec.plugin.views.usages.ViewUsagesProvider

/**
 * Point to register all plugin extension points (like completion providers)
 */
interface ExtensionPoints {
    val customConfigCompletionContributors: List<CustomConfigCompletionContributor>
    val viewUsagesProviders: List<ViewUsagesProvider>
    val databaseMetaSources: List<DatabaseMetaSource>
    val schemaDumpSources: List<SchemaDumpSource>
    val databaseConnectionProviders: List<DatabaseConnectionProvider>
    val artisanCommandRunners: List<ArtisanCommandRunner>

    /**
     * Reads the list once so the checks and the lookup see the same list. With no sources the
     * result is null, and with one source that source is returned whatever the settings hold. With
     * two or more, the result is the source whose id equals the saved personal choice, or null if
     * none matches.
     */
    fun getDatabaseMetaSource(settings: LaravelIdeaSettings): DatabaseMetaSource? {
        val databaseSources = databaseMetaSources

        if (databaseSources.isEmpty()) {
            return null
        } else if (databaseSources.size == 1) {
            return databaseSources.first()
        }

        val chosenMetaSource = settings.personalSettings().helperCode.modelsDatabaseMetaSource
        return databaseSources.firstOrNull { it.id == chosenMetaSource }
    }

    companion object {
        val instance: ExtensionPoints
            get() = extensionPoints
    }
}
