package com.selvotec.plugin.extension.ui.customGenerations

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.help.Help
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.generation.models.settings.customGenerations.CustomGeneration
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.ui.EditableListComponent

/**
 * The container factory is passed as a lambda, so the base class decides when the form is built.
 */
class LaravelIdeaCustomGenerationSettingsForm(private val project: Project) : ContainerizedConfigurable({ createContainer(project) }) {

    /**
     * Returns the displayed name for this configuration as a navigation path.
     * Sub-entries of the root entry should contain the full path, starting with
     * the top-level parent, using '|' symbol as a delimiter.
     *
     * @return The displayed configuration name for the form.
     */
    override fun getDisplayName(): String {
        return "Custom Generations"
    }

    /**
     * Returns the help topic to identify the help page to display.
     * If `displayName` is a navigation path containing '|' symbol,
     * then `helpTopic` should contain relative path to the help page,
     * i.e. one or more topic IDs separated with '.' symbol.
     *
     * @return The help page identifier.
     */
    override fun getHelpTopic() = Help.getHelpId("settings/custom_generation")

    override fun apply() {
        // super.apply() runs first, so updateCodeGenerations sees the stored list.
        super.apply()

        LaravelIdeaSettings.getInstance(project).updateCodeGenerations()
    }
}

private fun createContainer(project: Project): FormContainer {
    return createFormContainer().apply {
        // codeGeneration is read once, when the container is built. The list getter and setter
        // both go through this reference.
        val codeGeneration = LaravelIdeaSettings.getInstance(project).codeGeneration

        add(EditableListComponent(
            { codeGeneration.customGenerations },
            { codeGeneration.customGenerations = it },
            "There is no custom generation yet.",
            "Add new Custom generation",
            object : EditableListComponent.Model<CustomGeneration> {

                override fun addItem(): CustomGeneration? {
                    // A new generation is added only if its dialog is confirmed. Returning null
                    // adds nothing.
                    val generation = CustomGeneration()

                    return if (CustomGenerationDialog(project, generation).showAndGet()) {
                        generation
                    } else {
                        null
                    }
                }

                override fun editItem(item: CustomGeneration): CustomGeneration {
                    // Edits in place. On cancel the item is unchanged, because
                    // CustomGenerationDialog saves its editors only after OK.
                    CustomGenerationDialog(project, item).showAndGet()

                    return item
                }
            }
        ))
    }
}
