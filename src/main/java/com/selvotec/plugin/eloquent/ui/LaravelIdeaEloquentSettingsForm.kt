/*
 * Builds the "Eloquent" settings page for a project. createContainer fills a form with editors,
 * and each editor is bound to one field of the project's settings state through a getter and
 * setter lambda pair. The configurable class passes createContainer to its base class as a lambda,
 * so the form is built only when the base invokes that lambda. Two checkboxes appear only when the
 * project's framework version reports support for attribute-defined scopes or the new attribute
 * syntax, so the page can differ between projects.
 */
package com.selvotec.plugin.eloquent.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor

private fun createContainer(project: Project): FormContainer {
    val container = createFormContainer()
    val settings = LaravelIdeaSettings.getInstance(project)
    // Every editor closes over this single state reference, so all reads and writes go to the
    // object returned here when the container is built.
    val state = settings.state

    container.add(
        *arrayOf(
            BooleanContainerEditor(
                "Eloquent-specific type providers",
                { state.phpTypes.eloquentTypes },
                { state.phpTypes.eloquentTypes = it },
                toolTipText = "Help PhpStorm to understand types for magic Eloquent fields, methods, and factories"
            ),

            BooleanContainerEditor(
                "Implicit Eloquent method usages searcher (might use a lot of CPU resources)",
                { state.searchEloquentUsages },
                { state.searchEloquentUsages = it },
            ),

            BooleanContainerEditor(
                "Complete possible Eloquent model methods",
                { state.codeGeneration.suggestEloquentMethods },
                { state.codeGeneration.suggestEloquentMethods = it },
                toolTipText = "Relation, scope, and attribute methods",
            ),

            BooleanContainerEditor(
                "Use \"return\" in the scopes",
                { state.codeGeneration.useReturnForEloquentScopes },
                { state.codeGeneration.useReturnForEloquentScopes = it },
                toolTipText = "\"return\" will be added when generating an Eloquent scope",
            ),

            BooleanContainerEditor(
                "Consider one byte tinyInt fields as boolean",
                { state.considerOneByteTinyIntFieldsAsBoolean },
                { state.considerOneByteTinyIntFieldsAsBoolean = it },
                toolTipText = "There is no boolean field type for some databases and Laravel uses tinyInt type for it",
            ),
        )
    )

    // The framework version is checked once, while the container is being built, so this editor is
    // present or absent for the whole life of that container.
    if (settings.frameworkVersion().scopesDefinedByAttribute()) {
        container.add(
            *arrayOf(
                BooleanContainerEditor(
                    "Use [#Scope] attribute to define scopes",
                    { state.codeGeneration.preferAttributeOnScopes },
                    { state.codeGeneration.preferAttributeOnScopes = it },
                    toolTipText = "[#Scope] annotation will be added when generating an Eloquent scope, instead of method name prefix",
                ),
            )
        )
    }

    // Handled the same way as the scope option above: without version support,
    // useNewEloquentAttributes keeps its stored value but has no editor on this page.
    if (settings.frameworkVersion().supportsNewEloquentAttributeSyntax()) {
        container.add(
            *arrayOf(
                BooleanContainerEditor(
                    "Use new Eloquent attributes instead of accessor and mutators",
                    { state.codeGeneration.useNewEloquentAttributes },
                    { state.codeGeneration.useNewEloquentAttributes = it },
                ),
            )
        )
    }

    // The stored value is a plain string, and defaultValue names one of the pair keys,
    // "only_tables".
    container.add(
        *arrayOf(
            ComboBoxContainerEditor(
                "Table names completion",
                { state.databaseTableCompletionStyle },
                { state.databaseTableCompletionStyle = it },
                listOf(
                    "only_tables" to "Only table names",
                    "only_tables_with_schema" to "Only table names with schema",
                    "both" to "Table names with and without schema"
                ),
                defaultValue = "only_tables"
            ),
        )
    )

    container.add(
        *arrayOf(
            MultipleStringContainerEditor(
                container, project,
                "Guarded attribute inspection exceptions list",
                { state.inspections.unguardedFieldExclusionList.joinToString(";") },
                {
                    // Empty pieces are dropped when saving, so blank text becomes an empty list
                    // and "a;;b" becomes [a, b].
                    state.inspections.unguardedFieldExclusionList = it.split(";").filter { exception -> exception.isNotEmpty() }.toMutableList()
                },
                "Attribute", "Attributes",
                autoSorted = true,
                validator = ValidFqnWithIdentifierValidator("::"),
                toolTipText = "Model attributes that should be ignored by the \"Guarded attribute inspection\""
            ),
        )
    )

    return container
}

/**
 * The base class receives a factory rather than a container, and the project is captured so that
 * each call to createContainer reads that project's settings.
 */
class LaravelIdeaEloquentSettingsForm(project: Project) : ContainerizedConfigurable({ createContainer(project) }) {
    override fun getDisplayName(): String {
        return "Eloquent"
    }
}
