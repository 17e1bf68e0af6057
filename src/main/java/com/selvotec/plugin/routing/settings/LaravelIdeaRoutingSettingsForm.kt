/*
 * Settings page titled "Routing" whose form comes from a lambda passed to
 * ContainerizedConfigurable, calling createContainer for this project.
 */
package com.selvotec.plugin.routing.settings

import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaRoutingSettingsForm(project: Project) : ContainerizedConfigurable({ createContainer(project) }) {
    override fun getDisplayName(): String {
        return "Routing"
    }
}
