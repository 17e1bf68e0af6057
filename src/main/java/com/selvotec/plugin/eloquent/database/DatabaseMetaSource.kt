/*
 * Describes a source of table metadata that supplies a per-project tables fetcher and an optional
 * settings panel.
 */
package com.selvotec.plugin.eloquent.database

import com.intellij.openapi.project.Project

interface DatabaseMetaSource {
    val id: String
    val name: String

    fun getTablesFetcher(project: Project): DatabaseTablesFetcher
    fun getConfigurable(project: Project): DatabaseTablesConfigurable?
}
