/*
 * Configures the "Create Database Migration" action and passes generation to
 * DatabaseMigrationCodeGenerator. Its options cover whether the migration creates a table, the
 * table name, an anonymous-class checkbox that only appears on supporting Laravel versions, and
 * whether to leave out the down method. Id, title and directory are constructor parameters with
 * defaults, so other instances can reuse the same option set under different identities.
 */
package com.selvotec.plugin.generation.models.settings.fileGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.migration.DatabaseMigrationCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.ConditionalOption
import com.selvotec.plugin.generation.models.options.DatabaseMigrationCreateTableOption
import com.selvotec.plugin.generation.models.options.DatabaseMigrationTableNameOption
import com.selvotec.plugin.generation.models.options.toOptionValue
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.EmptyDirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.validators.MigrationNameValidator

class DatabaseMigrationCodeGenerationSettings(
    id: String = "createDatabaseMigration",
    title: String = "Create Database Migration",
    directory: String = "",
) : CodeGenerationSettings(
    id,
    title,
    "",
    "Illuminate\\Database\\Migrations\\Migration",
    "Laravel Ideal Database Migration",
    directory,
    options = listOf(
        DatabaseMigrationCreateTableOption(),
        DatabaseMigrationTableNameOption(),
        ConditionalOption(
            { settings -> settings.isLaravel && settings.frameworkVersion().supportsAnonymousMigrations() },
            CheckboxOption("createDatabaseMigration.anonymous", "Anonymous", "ANONYMOUS", true),
            false.toOptionValue()
        ),
        CheckboxOption("createDatabaseMigration.omitDown", "Omit the \"down\" method", "OMIT_DOWN_METHOD", false)
    )
) {
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings,
    ): DatabaseMigrationCodeGenerator {
        return DatabaseMigrationCodeGenerator(generationClassName, this, settings)
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        return "Migration class or file name:"
    }

    override fun getCompletionProvider(settings: LaravelIdeaSettings): EmptyDirectoryBasedCompletionProvider {
        return EmptyDirectoryBasedCompletionProvider
    }

    // Unlike the other settings here, which reuse an INSTANCE singleton, this builds a new
    // MigrationNameValidator on every call.
    override fun getValidator(): MigrationNameValidator {
        return MigrationNameValidator()
    }
}
