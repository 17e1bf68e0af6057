/*
 * Backs each ExtensionPoints list with an IntelliJ extension point whose name is the plugin id, a
 * dot and a fixed suffix; for the shared instance one name is
 * "com.selvotec.plugin.viewUsagesProvider". The names are built once at construction. The lists
 * are fetched from the platform's extensionList on every property read, so two reads can differ if
 * extensions are registered or removed in between. A caller that needs one consistent view should
 * read a property once and keep the result, as getDatabaseMetaSource does.
 */
package com.selvotec.plugin.extension.extensionPoints

import com.intellij.openapi.extensions.ExtensionPointName
import com.selvotec.plugin.eloquent.database.DatabaseMetaSource
import com.selvotec.plugin.eloquent.database.SchemaDumpSource
import com.selvotec.plugin.extension.customConfig.models.completion.CustomConfigCompletionContributor
import com.selvotec.plugin.integrations.database.providers.DatabaseConnectionProvider
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import com.selvotec.plugin.views.usages.ViewUsagesProvider

/**
 * Plugin Extension point
 */
class PluginExtensionPoints(
    pluginId: String
) : ExtensionPoints {
    /**
     * Each name must equal an extension point the plugin declares, because the registry is looked
     * up by this exact string.
     */
    private val customConfigCompletionContributorPoint: ExtensionPointName<CustomConfigCompletionContributor> = ExtensionPointName<CustomConfigCompletionContributor>("$pluginId.customConfigCompletionContributor")
    private val viewUsagesProviderPoint: ExtensionPointName<ViewUsagesProvider> = ExtensionPointName<ViewUsagesProvider>("$pluginId.viewUsagesProvider")
    private val databaseMetaSourcePoint: ExtensionPointName<DatabaseMetaSource> = ExtensionPointName<DatabaseMetaSource>("$pluginId.databaseMetaSource")
    private val schemaDumpSourcePoint: ExtensionPointName<SchemaDumpSource> = ExtensionPointName<SchemaDumpSource>("$pluginId.schemaDumpSource")
    private val databaseConnectionProviderPoint: ExtensionPointName<DatabaseConnectionProvider> = ExtensionPointName<DatabaseConnectionProvider>("$pluginId.databaseConnectionProvider")
    private val artisanCommandRunnerPoint: ExtensionPointName<ArtisanCommandRunner> = ExtensionPointName<ArtisanCommandRunner>("$pluginId.artisanCommandRunner")

    override val customConfigCompletionContributors: List<CustomConfigCompletionContributor>
        get() = customConfigCompletionContributorPoint.extensionList

    override val viewUsagesProviders: List<ViewUsagesProvider>
        get() = viewUsagesProviderPoint.extensionList

    override val databaseMetaSources: List<DatabaseMetaSource>
        get() = databaseMetaSourcePoint.extensionList

    override val schemaDumpSources: List<SchemaDumpSource>
        get() = schemaDumpSourcePoint.extensionList

    override val databaseConnectionProviders: List<DatabaseConnectionProvider>
        get() = databaseConnectionProviderPoint.extensionList

    override val artisanCommandRunners: List<ArtisanCommandRunner>
        get() = artisanCommandRunnerPoint.extensionList
}
