/*
 * Settings page titled Helper Code whose content comes from createContainer, passed as a lambda
 * bound to the project.
 */
package com.selvotec.plugin.helperCodeGeneration.ui

import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class HelperCodeSettingsForm(project: Project) : ContainerizedConfigurable({ createContainer(project) }) {
    override fun getDisplayName(): String = "Helper Code"
}
