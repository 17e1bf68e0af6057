/*
 * Settings page titled "Laravel Packages" whose form comes from Project.createContainer.
 */
package com.selvotec.plugin.packages.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaPackagesSettingsForm(private val project: Project) :
    ContainerizedConfigurable({ project.createContainer() }) {
    override fun getDisplayName() = "Laravel Packages"

    override fun apply() {
        // Runs after super.apply() so the composer check sees the values the form just stored.
        super.apply()
        LaravelIdeaSettings.getInstance(project).checkLaravelInComposer()
    }
}
