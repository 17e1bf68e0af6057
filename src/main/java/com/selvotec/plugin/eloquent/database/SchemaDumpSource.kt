/*
 * Supplies table changes for a project, taken from a schema dump.
 */
package com.selvotec.plugin.eloquent.database

import com.intellij.openapi.project.Project
import com.selvotec.plugin.eloquent.database.models.TableChange

interface SchemaDumpSource {
    fun getTables(project: Project): List<TableChange>
}
