/*
 * Base for helper-code actions: it enables an action only when the project settings are enabled
 * and personal settings allow helper code.
 */
package com.selvotec.plugin.helperCodeGeneration.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.selvotec.plugin.extension.actions.BaseLaravelIdeaAnAction
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class BaseHelperCodeAction : BaseLaravelIdeaAnAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        // Without a project, the presentation stays as the parent update left it.
        val project = e.project ?: return
        val settings = LaravelIdeaSettings.getInstance(project)
        e.presentation.isEnabled = settings.enabled() && settings.personalSettings().helperCode.isHelperCodeAllowed
    }
}
