/*
 * Defines the "JavaScript" settings page, whose form is built from createContainer for the
 * project. After the base apply stores the edited values, apply asks the project's
 * LaravelIdeaSettings to update its custom config.
 */
package com.selvotec.plugin.js.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.updateCustomConfig
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaJsSettingsForm(private val project: Project) :
    ContainerizedConfigurable({ createContainer(project) }) {
    override fun getDisplayName(): String = "JavaScript"

    override fun apply() {
        super.apply()
        LaravelIdeaSettings.getInstance(project).updateCustomConfig()
    }
}
