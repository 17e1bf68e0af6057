/*
 * Builds the project's table definitions from Laravel migration classes instead of from a live
 * database connection. getTables reads the migration classes from the PHP index and turns project
 * migrations and vendor migrations into separate TableChange lists. The project list is preceded
 * by schema-dump tables when the framework version supports them. Per-class changes come from
 * MigrationClassMeta and are cached per PhpClass in a PsiElementCache that all instances share
 * through the companion object.
 */
package com.selvotec.plugin.eloquent.database.migrations

import com.intellij.psi.util.CachedValueProvider
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.ListWithEquals
import com.selvotec.plugin.common.cache.CacheProviderWithSettings
import com.selvotec.plugin.common.cache.PsiElementCache
import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.common.threading.checkProcessCancelled
import com.selvotec.plugin.eloquent.database.DatabaseTablesFetcher
import com.selvotec.plugin.eloquent.database.getMigrationClasses
import com.selvotec.plugin.eloquent.database.models.DatabaseTables
import com.selvotec.plugin.eloquent.database.models.TableChange
import com.selvotec.plugin.eloquent.database.models.TableChanges
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class DatabaseFromMigrations(private val settings: LaravelIdeaSettings) : DatabaseTablesFetcher {
    /**
     * Every registered schema dump source contributes its tables, but only when the framework
     * version supports schema dumps; otherwise none are added.
     */
    private fun processSchemaDumps(): List<TableChange> = if (
        settings.frameworkVersion().supportsSchemaDumps()
    ) {
        ExtensionPoints.instance.schemaDumpSources
            .flatMap { it.getTables(settings.project) }
    } else {
        emptyList()
    }

    /**
     * Classes whose files share a name are reduced to the one with the shortest path, then sorted
     * by file name so their changes are applied in file-name order. For example, two copies of a
     * migration file at paths of length 40 and 55 keep only the 40-character one.
     */
    private fun getTableChanges(phpClasses: List<PhpClass>): List<TableChange> =
        phpClasses
            .groupBy { it.containingFile.name }
            .values
            .mapNotNull { group -> group.minByOrNull { it.pathLength } }
            .sortedBy { it.containingFile.name }
            .flatMap {
                // Cancellation is checked before each class is processed, so a cancelled progress
                // indicator stops the fold early.
                checkProcessCancelled()
                getTableChanges(it, settings)
            }

    /**
     * A class with no file or virtual file counts as length 0, so it wins minByOrNull within its
     * group.
     */
    private val PhpClass.pathLength: Int
        get() = containingFile?.virtualFile?.path?.length ?: 0

    override fun getTables(reporter: ProgressTextReporter): DatabaseTables {
        reporter.updateText("Fetching migrations")

        // Dump tables are placed before project migrations, so changes from migrations are applied
        // on top of the dumped schema.
        val classes = settings.phpIndex.getMigrationClasses(settings).let {
            TableChanges(
                processSchemaDumps() + getTableChanges(it.projectMigrations),
                getTableChanges(it.vendorMigrations),
            )
        }

        // Project and vendor tables are built separately with different first arguments and then
        // combined with plus.
        return DatabaseTables.create(
            20,
            classes.projectTables
        ) + DatabaseTables.create(
            30,
            classes.vendorTables
        )
    }

    private class MigrationMetaCachedValueProvider(
        private val phpClass: PhpClass,
        settings: LaravelIdeaSettings,
    ) :
        CacheProviderWithSettings<ListWithEquals<TableChange>>(phpClass, settings) {
        /**
         * When MigrationClassMeta yields nothing, an empty list is cached that depends only on the
         * class. Otherwise the result depends on its reported dependencies plus the class itself,
         * so editing the class invalidates it.
         */
        override fun compute(): CachedValueProvider.Result<ListWithEquals<TableChange>> =
            MigrationClassMeta(phpClass, settings).get()?.let { (value, dependencies) ->
                CachedValueProvider.Result.create(
                    ListWithEquals(value),
                    dependencies + phpClass,
                )
            } ?: CachedValueProvider.Result.create(
                ListWithEquals(emptyList()),
                phpClass,
            )
    }

    companion object {
        /**
         * Public so other callers can get one class's cached changes without going through
         * getTables.
         */
        fun getTableChanges(phpClass: PhpClass, settings: LaravelIdeaSettings): Collection<TableChange> =
            migrationMetaCache.getCachedValue(
                phpClass,
                MigrationMetaCachedValueProvider(phpClass, settings)
            )

        private val migrationMetaCache =
            PsiElementCache<ListWithEquals<TableChange>>("selvotec.migration_meta")
    }
}
