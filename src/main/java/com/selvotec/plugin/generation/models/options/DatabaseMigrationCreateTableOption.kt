/*
 * Defines a migration checkbox option that is checked by default and feeds the CREATE template
 * variable. Its field provider receives this option together with the settings.
 */
package com.selvotec.plugin.generation.models.options

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.DatabaseMigrationCreateTableBooleanFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import javax.swing.JComponent

class DatabaseMigrationCreateTableOption : CheckboxOption(
    id = "createDatabaseMigration.create",
    title = "Create",
    templateVariableName = "CREATE",
    isChecked = true
) {
    override fun getStringFieldProvider(settings: LaravelIdeaSettings, defaultValue: String?, currentModuleName: String): FieldProvider {
        return DatabaseMigrationCreateTableBooleanFieldProvider(this, settings)
    }

    /**
     * This returns null instead of a label component, so no separate label is supplied for this
     * checkbox.
     */
    override fun createLabel(): JComponent? {
        return null
    }
}
