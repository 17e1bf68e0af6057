/*
 * Defines the optional table name for database migration generation, bound to the TABLE template
 * variable. It sets allowEmptyValuesInTemplate, which matches the "(optional)" in its title.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.DatabaseMigrationTableNameStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider

class DatabaseMigrationTableNameOption : CodeGenerationOption(
    id = "createDatabaseMigration.table",
    title = "Table name (optional)",
    templateVariableName = "TABLE",
    allowEmptyValuesInTemplate = true
) {
    /**
     * The provider receives this option and the settings; defaultValue and currentModuleName are
     * not passed on.
     */
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        return DatabaseMigrationTableNameStringFieldProvider(this, settings)
    }
}
