/*
 * Combines two table fetchers behind a single fetcher interface.
 */
package com.selvotec.plugin.eloquent.database

import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.eloquent.database.models.DatabaseTables

class DatabaseWithMigrationsFetcher(
    private val databaseFetcher: DatabaseTablesFetcher,
    private val migrationsFetcher: DatabaseTablesFetcher,
): DatabaseTablesFetcher {
    override fun getTables(reporter: ProgressTextReporter): DatabaseTables {
        // The database fetcher always runs before the migrations fetcher, and both share the same
        // reporter; the results are joined with DatabaseTables' plus operator.
        return databaseFetcher.getTables(reporter) + migrationsFetcher.getTables(reporter)
    }
}
