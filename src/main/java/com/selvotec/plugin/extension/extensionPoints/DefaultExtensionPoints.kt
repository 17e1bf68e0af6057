/*
 * Supplies a fixed set of built-in implementations for the ExtensionPoints lists, without reading
 * the platform's extension registry. Each non-empty list is built once when the instance is
 * created, and the same list object is returned on every read. Because databaseMetaSources holds
 * exactly one entry, the inherited getDatabaseMetaSource returns that entry and never reads the
 * settings. schemaDumpSources always yields an empty list, so this set offers no schema dump
 * source.
 */
package com.selvotec.plugin.extension.extensionPoints

import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.SchemaDumpSource
import com.selvotec.plugin.eloquent.database.migrations.DatabaseFromMigrationsMetaSource
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.extension.customConfig.models.completion.StandardCustomConfigCompletionContributor
import com.selvotec.plugin.integrations.database.providers.DatabaseConnectionProvider
import com.selvotec.plugin.integrations.database.providers.LaravelDatabaseConfigConnectionProvider
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.selvotec.plugin.misc.console.run.PhpInterpreterArtisanCommandRunner
import com.selvotec.plugin.views.usages.PhpViewUsagesProvider
import com.selvotec.plugin.views.usages.ViewUsagesProvider

/**
 * Default extension points with inbuilt plugins
 */
class DefaultExtensionPoints : ExtensionPoints {
    /**
     * Each list wraps a single instance created at construction, so every caller of this object
     * shares the same contributor, provider, source or runner.
     */
    private val customConfigCompletionContributorList = listOf(StandardCustomConfigCompletionContributor())
    private val viewUsagesProviderList = listOf(PhpViewUsagesProvider())
    private val databaseMetaSourceList = listOf(DatabaseFromMigrationsMetaSource())
    private val databaseConnectionProviderList = listOf(LaravelDatabaseConfigConnectionProvider())
    private val artisanCommandRunnerList = listOf(PhpInterpreterArtisanCommandRunner())

    override val customConfigCompletionContributors: List<CustomConfigCompletionContributor>
        get() = customConfigCompletionContributorList

    override val viewUsagesProviders: List<ViewUsagesProvider>
        get() = viewUsagesProviderList

    override val databaseMetaSources: List<DatabaseMetaSource>
        get() = databaseMetaSourceList

    /**
     * Returns an empty list on every read, so code that iterates schema dump sources does nothing
     * when this set is in use.
     */
    override val schemaDumpSources: List<SchemaDumpSource>
        get() = emptyList()

    override val databaseConnectionProviders: List<DatabaseConnectionProvider>
        get() = databaseConnectionProviderList

    override val artisanCommandRunners: List<ArtisanCommandRunner>
        get() = artisanCommandRunnerList
}
