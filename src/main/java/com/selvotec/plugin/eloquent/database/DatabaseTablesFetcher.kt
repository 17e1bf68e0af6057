/*
 * Produces a project's database tables, reporting progress text as it works.
 */
package com.selvotec.plugin.eloquent.database

import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.eloquent.database.models.DatabaseTables

interface DatabaseTablesFetcher {
    fun getTables(reporter: ProgressTextReporter): DatabaseTables
}
