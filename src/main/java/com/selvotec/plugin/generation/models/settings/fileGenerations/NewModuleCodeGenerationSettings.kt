/*
 * Configures the "Create Module" action. It only appears when the project's module system is set
 * to "directory", and it hands generation to NewModuleCodeGenerator. The name is checked as a
 * class name without a namespace. The action reports itself as not editable and supplies an empty
 * settings form.
 */
package com.selvotec.plugin.generation.models.settings.fileGenerations

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.generation.codeGenerators.NewModuleCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.EmptyDirectoryBasedCompletionProvider
import com.selvotec.plugin.generation.ui.validators.ClassNameWithoutNamespaceValidator
import com.lorlalin.plugin_pack.container.FormContainer

class NewModuleCodeGenerationSettings : CodeGenerationSettings(
    id = "createModule",
    title = "Create Module",
    defaultDirectory = "",
    defaultBaseClass = "",
) {

    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings,
    ): NewModuleCodeGenerator {
        // The generator receives only the name and the IDE settings; unlike the other generators,
        // it gets no reference to this settings object.
        return NewModuleCodeGenerator(generationClassName, settings)
    }

    override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
        // Requires an exact string match, so any other module system value hides the action.
        return settings.state.moduleSystemName == "directory"
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        return "Module name:"
    }

    override fun getCompletionProvider(settings: LaravelIdeaSettings): EmptyDirectoryBasedCompletionProvider {
        return EmptyDirectoryBasedCompletionProvider
    }

    /**
     * Always false for this action, whatever settings are passed in.
     */
    override fun editable(settings: LaravelIdeaSettings): Boolean {
        return false
    }

    override fun getValidator() = ClassNameWithoutNamespaceValidator.INSTANCE

    /**
     * Builds a form container with an empty body, so the editor shows no fields.
     */
    override fun getSettingsEditor(settings: LaravelIdeaSettings): FormContainer {
        return createFormContainer {
        }
    }
}
