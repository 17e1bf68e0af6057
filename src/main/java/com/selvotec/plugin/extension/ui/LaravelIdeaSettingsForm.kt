package com.selvotec.plugin.extension.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.help.Help
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaSettingsForm(project: Project) : ContainerizedConfigurable({
    createContainer(project)
}) {
    override fun getDisplayName(): String {
        return "General"
    }

    override fun getHelpTopic(): String {
        return Help.getHelpId("settings/main")
    }

}
