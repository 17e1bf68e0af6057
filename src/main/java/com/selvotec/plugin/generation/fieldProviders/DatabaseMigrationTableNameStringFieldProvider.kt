/*
 * Supplies the table-name input of a migration generator: a one-line text field that offers
 * existing project table names as completions. The field also follows the class name typed in the
 * NameField. createComponent registers a listener, and on each change changeField parses the new
 * class name with DatabaseMigrationClassNameParser. When the parser yields a table name, it is
 * written into the field and remembered in lastValue. Once the field text no longer matches
 * lastValue, later class-name changes leave the field alone.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.TextFieldCompletionProvider
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.eloquent.database.completions.DatabaseCompletions
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.DatabaseMigrationClassNameParser
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.selvotec.plugin.generation.ui.validators.AlwaysCorrectValidator
import javax.swing.JComponent

class DatabaseMigrationTableNameStringFieldProvider(option: CodeGenerationOption, settings: LaravelIdeaSettings) : FieldProvider {
    private val validator = AlwaysCorrectValidator()
    private val field = TextFieldWithCompletion(settings.project, CompletionProvider(settings), option.getCurrentValue(settings), true, true, false)
    /**
     * Holds the last table name written automatically, or null before the first one. Comparing it
     * with the current text tells whether the user has edited the field.
     */
    private var lastValue: String? = null

    override fun createComponent(nameField: NameField): JComponent {
        // Each text change in the name field calls changeField with the name field's new text.
        nameField.addTextChangeListener { changeField(it) }

        return field
    }

    private fun changeField(text: String) {
        // Locks on the provider so the check of lastValue and the two writes after it run as one
        // step if listener calls overlap.
        synchronized(this) {
            // Only follow the class name while the user has not edited the table name
            if (lastValue == null || field.text == lastValue) {
                val parser = DatabaseMigrationClassNameParser(text)
                val possibleTableName = parser.possibleTableName

                // With no derived name, neither lastValue nor the field changes, so a later class
                // name can still fill it.
                if (possibleTableName != null) {
                    lastValue = possibleTableName
                    field.text = possibleTableName
                }
            }
        }
    }

    override fun getStringValue(): String {
        // Returns the text without leading and trailing whitespace, so " users " becomes "users".
        // validate checks the untrimmed text.
        return field.text.trim()
    }

    override fun validate(): ValidationInfo? {
        val result = validator.validate(field.text) ?: return null

        return ValidationInfo(result, field)
    }

    private class CompletionProvider(private val settings: LaravelIdeaSettings) : TextFieldCompletionProvider() {
        override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
            // The offered list does not depend on text, offset or prefix. Each call loads every
            // project table, drops the schema part of the name and removes duplicates. A table
            // name found in two schemas is therefore listed once.
            val names = DatabaseCompletions.getProjectTables(settings)
                .getAllTables()
                .map { it.name.withoutSchema().toString() }
                .distinct()

            result.addAllElements(names.map(::SimpleLookup))
        }
    }
}
