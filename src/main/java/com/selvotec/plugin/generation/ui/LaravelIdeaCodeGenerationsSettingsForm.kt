/*
 * Builds a settings page that lists every code generation the user may edit, each with its own
 * editor. The entries come from the settings' codeGenerations map, filtered and sorted by title,
 * and applying the page makes the settings update their code generations.
 */
package com.selvotec.plugin.generation.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.checkCodeGenerationDefaults
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerListEditor
import com.lorlalin.plugin_pack.container.editors.TitleSeparatorContainerEditor

class LaravelIdeaCodeGenerationsSettingsForm(private val project: Project) : ContainerizedConfigurable({ createContainer(project) }) {

    override fun getDisplayName() = "Code Generations"

    override fun apply() {
        super.apply()
        LaravelIdeaSettings.getInstance(project).updateCodeGenerations()
    }

}

private fun createContainer(project: Project): FormContainer {
    return createFormContainer().also { container ->
        val settings = LaravelIdeaSettings.getInstance(project)

        // This call runs before the map is read, so whatever it adds or changes is already in the
        // list.
        settings.checkCodeGenerationDefaults()
        // Only entries whose editable check passes for these settings are kept, and a map with
        // none gives an empty list.
        val codeGenerations = settings.codeGenerations.filterValues { it.editable(settings) }
        val listValues = codeGenerations.values.sortedBy { it.title }

        container.add(
            ContainerListEditor(
                null,
                listValues,
                { it.id },
                { it.getSettingsEditor(settings).apply { prepend(TitleSeparatorContainerEditor(it.title)) } },
                "LaravelIdea.generationSettings",
            ),
        )
    }
}
