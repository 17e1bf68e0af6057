/*
 * Contract for sources that each produce database connection configurations for a given project.
 */
package com.selvotec.plugin.integrations.database.providers

import com.intellij.openapi.project.Project
import com.selvotec.plugin.integrations.database.DatabaseConnectionConfig

interface DatabaseConnectionProvider {
    fun getConnectionInfos(project: Project): List<DatabaseConnectionConfig>
}
