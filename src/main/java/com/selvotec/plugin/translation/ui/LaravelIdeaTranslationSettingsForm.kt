/*
 * Settings page titled "Translation". Its form comes from createContainer for this project, passed
 * as the getContainer lambda.
 */
package com.selvotec.plugin.translation.ui

import com.intellij.openapi.project.Project
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable

class LaravelIdeaTranslationSettingsForm(project: Project) : ContainerizedConfigurable(
    getContainer = { createContainer(project) }
) {
  override fun getDisplayName(): String {
    return "Translation"
  }
}
