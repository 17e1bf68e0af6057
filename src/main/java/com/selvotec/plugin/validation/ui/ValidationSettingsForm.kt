/*
 * Settings page titled "Validation" whose form comes from createContainer; saving it also
 * refreshes the validation sets.
 */
package com.selvotec.plugin.validation.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class ValidationSettingsForm(private val project: Project) :
    ContainerizedConfigurable({ createContainer(project) }) {

    override fun getDisplayName(): String = "Validation"

    override fun apply() {
        super.apply()
        // This runs after super.apply(), so the refresh sees the values that were just stored.
        LaravelIdeaSettings.getInstance(project).validation.refreshSets()
    }
}
