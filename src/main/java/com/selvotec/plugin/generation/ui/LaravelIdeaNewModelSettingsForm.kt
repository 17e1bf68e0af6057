/*
 * Builds the New Model settings page by handing an empty form container and the project's settings
 * to NewModelSettings, which fills in all of the fields.
 */
package com.selvotec.plugin.generation.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.generation.newModel.settings.NewModelSettings
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable
import com.lorlalin.plugin_pack.container.FormContainer

class LaravelIdeaNewModelSettingsForm(project: Project) : ContainerizedConfigurable({ createContainer(project) }) {

    override fun getDisplayName(): String = "New Model"

}

private fun createContainer(project: Project): FormContainer {
    return createFormContainer().also { container ->
        val settings = LaravelIdeaSettings.getInstance(project)

        // The container comes back from also, so the form shows exactly what this fill call added.
        NewModelSettings.fillSettingsContainer(container, settings)
    }
}
