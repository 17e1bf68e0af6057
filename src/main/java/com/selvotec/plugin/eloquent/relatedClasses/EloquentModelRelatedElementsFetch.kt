/*
 * Gathers, for one Eloquent model, groups of related elements, each tagged with an
 * EloquentModelRelatedType: policy, observers, factory, package-supplied groups, JSON resources,
 * query builder, collection and migrations. findForModel resolves the model's EloquentInfo and
 * hands it to findForEloquent, which runs each private lookup and joins the non-null results in a
 * fixed order. Observer lookup reads a per-service-provider map that ServiceProviderObservers
 * computes and the file-level cache stores. Migration lookup walks the migration list from its end
 * backwards, following table renames to earlier names.
 */
package com.selvotec.plugin.eloquent.relatedClasses

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.database.getMigrationClasses
import com.selvotec.plugin.eloquent.database.migrations.DatabaseFromMigrations
import com.selvotec.plugin.eloquent.database.models.DatabaseTableName
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.factory.EloquentFactory
import com.selvotec.plugin.eloquent.lineMarkers.EloquentModelRelatedItemsProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Cached per service-provider class; each value maps a model FQN string to the observer class
 * names passed to observe() calls in that class.
 */
private val cache = PsiElementCache<Map<String, List<String>>>("selvotec.cached.provider_eloquent_observers")

object EloquentModelRelatedElementsFetch {
    fun findForModel(
        settings: LaravelIdeaSettings,
        modelClass: PhpClass
    ): List<EloquentModelRelatedElements> {
        // Classes without Eloquent info get no related elements.
        val eloquentInfo = modelClass.eloquentInfo()
            ?: return emptyList()

        return findForEloquent(settings, eloquentInfo)
    }

    fun findForEloquent(
        settings: LaravelIdeaSettings,
        info: EloquentInfo,
    ): List<EloquentModelRelatedElements> {
        val phpIndex = settings.phpIndex
        val modelFqn = info.fqn

        // Without a real model class no lookup runs at all, so even builder and collection groups
        // are left out.
        val realModelClass = info.realModelClass
            ?: return emptyList()

        // listOfNotNull drops each lookup that returned null, so only groups that were found stay.
        val standard = listOfNotNull(
            getPolicyClasses(
                settings,
                modelFqn,
                realModelClass,
            ),
            getObserverClasses(
                phpIndex,
                modelFqn,
                realModelClass,
            ),
            getClassFactory(
                phpIndex,
                realModelClass,
                settings,
            ),
        )

        // Every supported package implementing EloquentModelRelatedItemsProvider may add any
        // number of groups, placed after the standard ones.
        val specific = settings.packages.getSupportedPackages<EloquentModelRelatedItemsProvider>()
            .flatMap { pack -> pack.getEloquentModelRelatedClasses(settings, info) }

        val jsonResources = getJsonResources(phpIndex, realModelClass)

        // Result order: policy, observers, factory, package groups, JSON resources, then builder,
        // collection and migrations.
        return standard + specific + jsonResources + listOfNotNull(
            getQueryBuilderClasses(info),
            getCollectionClasses(settings, info),
            getMigrations(settings, phpIndex, info),
        )
    }

    private fun getPolicyClasses(
        settings: LaravelIdeaSettings,
        fqn: Fqn,
        phpClass: PhpClass,
    ): EloquentModelRelatedElements? {
        val policyClass = settings.authorization.getPoliciesProvider(settings).getPolicyFqn(fqn, phpClass)
            ?: return null

        return EloquentModelRelatedElements.createFromFqn(EloquentModelRelatedType.Policy, policyClass)
    }

    private fun getQueryBuilderClasses(eloquentInfo: EloquentInfo): EloquentModelRelatedElements? {
        val queryClass = eloquentInfo.baseBuilderClass
            ?: return null

        val queryForModel = queryClass.toFqn()
        return EloquentModelRelatedElements.createFromFqn(EloquentModelRelatedType.Builder, queryForModel)
    }

    private fun getCollectionClasses(
        settings: LaravelIdeaSettings,
        eloquentInfo: EloquentInfo,
    ): EloquentModelRelatedElements? {
        val collectionClass = eloquentInfo.getBaseCollectionClass(settings)
            ?: return null

        val collectionForModel = collectionClass.toFqn()
        return EloquentModelRelatedElements.createFromFqn(EloquentModelRelatedType.Collection, collectionForModel)
    }

    private fun getMigrations(
        settings: LaravelIdeaSettings,
        phpIndex: PhpIndex,
        eloquentInfo: EloquentInfo,
    ): EloquentModelRelatedElements? {
        val tableName = DatabaseTableName.create(eloquentInfo.guessTableName(settings).value)
        val migrationClasses = phpIndex.getMigrationClasses(settings)

        // Project migrations win; vendor migrations are searched only when no project migration
        // matches, and when both are empty the function returns null from inside the lambda.
        val tableMigrations = getTableMigrations(migrationClasses.projectMigrations, tableName, settings).ifEmpty {
            getTableMigrations(migrationClasses.vendorMigrations, tableName, settings)
        }.ifEmpty {
            return null
        }

        // Several matching classes can share one file, so files are deduplicated and sorted by
        // name before the group is built.
        val files = tableMigrations.mapNotNull { it.containingFile }.distinct().sortedBy { it.name }
        return EloquentModelRelatedElements.createFromFiles(EloquentModelRelatedType.Migrations, files)
    }

    // Keeps only the first class per file name, in the newest-first order that filterMigrations
    // returns.
    private fun getTableMigrations(
        migrations: List<PhpClass>,
        tableName: DatabaseTableName,
        settings: LaravelIdeaSettings,
    ): List<PhpClass> = filterMigrations(migrations, tableName, settings).distinctBy { it.containingFile.name }

    // Walks the list from its end backwards and tracks the table's earlier names. Example for
    // table posts with [create articles, rename articles to posts, add column to posts]: the
    // column change is collected, the rename switches the tracked name to articles and is
    // collected, then create articles is collected, giving three.
    private fun filterMigrations(
        migrations: List<PhpClass>,
        tableName: DatabaseTableName,
        settings: LaravelIdeaSettings,
    ): List<PhpClass> {
        var currentTableName = tableName
        val collectedMigrations = mutableListOf<PhpClass>()

        for (migrationClass in migrations.reversed()) {
            val tableChanges = DatabaseFromMigrations.getTableChanges(migrationClass, settings)

            for (change in tableChanges) {
                val newName = change.newName
                if (newName != null) {
                    if (currentTableName.equalsByTable(newName)) {
                        // Going backwards, a rename into the tracked name means earlier migrations
                        // used the old name.
                        currentTableName = change.name
                    } else if (currentTableName.equalsByTable(change.name)) {
                        // A rename away from the tracked name means earlier migrations with that
                        // name belong to another table, so the search ends here.
                        return collectedMigrations
                    }
                }

                // Runs after the rename check, so the renaming migration is matched under the name
                // it renames from.
                if (change.name.equalsByTable(currentTableName)) {
                    collectedMigrations.add(migrationClass)
                }
            }
        }

        return collectedMigrations
    }

    // Combines observers named in ObservedBy attributes on the model with those registered through
    // observe() calls in service providers.
    private fun getObserverClasses(
        phpIndex: PhpIndex,
        fqn: Fqn,
        modelClass: PhpClass,
    ): EloquentModelRelatedElements? {
        // Scans every subclass of the framework service provider, checking for cancellation on
        // each one; the cached map is read by the model FQN's exact string value.
        val fromServiceProviders = phpIndex.getAllSubPhpClasses(FrameworkClasses.serviceProvider).flatMap { phpClass ->
            checkProcessCancelled()

            val serviceProviderObserversMap = cache.getCachedValue(
                phpClass,
                ServiceProviderObservers(phpClass)
            )
            serviceProviderObserversMap[fqn.value] ?: emptyList()
        }.map { it.toFqn() }

        // Only attributes whose FQN equals the observed-by attribute are read, and only parameters
        // with a string value become observer FQNs.
        val attributeValues = modelClass.attributes
            .filter { it.fqn == EloquentSpecificClasses.observedByAttributeFqn.value }
            .flatMap {
                it.parameters.mapNotNull { parameter -> parameter.getStringValue()?.value?.toFqn() }
            }

        // Attribute observers come before service-provider ones; when both lists are empty,
        // ifEmpty returns null from the whole function.
        return EloquentModelRelatedElements.createFromFqnList(
            EloquentModelRelatedType.Observer,
            (attributeValues + fromServiceProviders).ifEmpty { return null }
        )
    }

    private fun getClassFactory(
        phpIndex: PhpIndex,
        modelClass: PhpClass,
        settings: LaravelIdeaSettings
    ): EloquentModelRelatedElements? {
        // Framework versions without class factory support get no factory group.
        if (!settings.frameworkVersion().supportsClassFactories()) {
            return null
        }

        val factoryClass = EloquentFactory.findEloquentFactory(phpIndex, modelClass, settings)
            ?: return null

        return EloquentModelRelatedElements.createFromClass(EloquentModelRelatedType.Factory, factoryClass)
    }

    private fun getJsonResources(
        phpIndex: PhpIndex,
        modelClass: PhpClass
    ): List<EloquentModelRelatedElements> {
        val resources = EloquentJsonResource.findResourceClass(phpIndex, modelClass.fqn)

        // Resources are split into plain and collection groups, and an empty group is omitted, so
        // zero to two entries are returned.
        val simpleResourceClasses = resources.filter { !it.isCollection }.map { it.phpClass }.takeIf { it.isNotEmpty() }
            ?.let { EloquentModelRelatedElements.createFromClassList(EloquentModelRelatedType.JsonResource, it) }

        val collectionResourceClasses = resources.filter { it.isCollection }.map { it.phpClass }.takeIf { it.isNotEmpty() }
            ?.let { EloquentModelRelatedElements.createFromClassList(EloquentModelRelatedType.JsonResourceCollection, it) }

        return listOfNotNull(simpleResourceClasses, collectionResourceClasses)
    }
}
