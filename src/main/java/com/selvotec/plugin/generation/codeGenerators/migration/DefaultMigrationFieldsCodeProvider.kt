/*
 * Builds the default create-migration body: an id column, then a "//" placeholder, then
 * timestamps. The id column uses id() where the framework version has it, else
 * bigIncrements('id').
 */
package com.selvotec.plugin.generation.codeGenerators.migration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.ClassUsagesSet

class DefaultMigrationFieldsCodeProvider(private val settings: LaravelIdeaSettings) : MigrationFieldsCodeProvider {
    override fun getFieldsCode(usages: ClassUsagesSet): String {
        val idMethodCall = if (settings.frameworkVersion().hasMigrationIdMethod()) {
            "\$table->id();"
        } else {
            "\$table->bigIncrements('id');"
        }

        return "$idMethodCall\n\n" +
                "//\n\n" +
                "\$table->timestamps();"
    }
}
