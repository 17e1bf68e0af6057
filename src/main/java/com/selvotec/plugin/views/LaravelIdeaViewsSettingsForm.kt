/*
 * Declares the "Views" settings page, whose form is built by createContainer for the project.
 * After the base apply stores the edits, the parsed suffix set is rebuilt and project views are
 * refreshed.
 */
package com.selvotec.plugin.views

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaViewsSettingsForm(private val project: Project) : ContainerizedConfigurable({ project.createContainer() }) {
    override fun getDisplayName() = "Views"

    override fun apply() {
        super.apply()
        val settings = LaravelIdeaSettings.getInstance(project)
        // Must run after super.apply(), so the set is parsed from the newly saved suffix string.
        settings.views.refreshSets()
        settings.projectViewsUpdater.updateInBackground()
    }
}
