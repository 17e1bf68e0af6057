/*
 * Picks between "Create table" and "Change table" radio buttons and follows the migration class
 * name typed into the name field. Each text change parses the name and moves the selection to the
 * parsed create-table flag, but only while the selection still matches the last value set this
 * way.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.DatabaseMigrationClassNameParser
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField

import javax.swing.JComponent

class DatabaseMigrationCreateTableBooleanFieldProvider(
    option: CodeGenerationOption,
    settings: LaravelIdeaSettings
) : RadioButtonsBooleanFieldProvider(
    option,
    settings,
    "Create table", "Change table",
    true
) {
    /**
     * Holds the flag last applied from the name; null until the first text change.
     */
    private var lastValue: Boolean? = null

    /**
     * Each call adds one more text listener to the given name field.
     */
    override fun createComponent(nameField: NameField): JComponent {
        nameField.addTextChangeListener {
            changeField(it)
        }
        return super.createComponent(nameField)
    }

    private fun changeField(text: String) {
        // The lock keeps the check and the update from interleaving when listener calls overlap.
        synchronized(this) {

            // Example: typing a name makes lastValue true and selects create; if the user then
            // picks change, the selection no longer matches lastValue, so further typing leaves it
            // alone.
            if (lastValue == null || this.currentIsSelected() == lastValue) {
                val parser = DatabaseMigrationClassNameParser(text)
                lastValue = parser.isCreateTable

                this.lastValue?.let { this.changeSelected(it) }
            }
        }
    }
}
