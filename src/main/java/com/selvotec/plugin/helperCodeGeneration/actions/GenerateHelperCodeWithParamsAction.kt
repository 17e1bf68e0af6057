/*
 * Menu action that starts a helper code generation run for the current project through
 * HelperCodeGeneration, passing the project's settings and null.
 */
package com.selvotec.plugin.helperCodeGeneration.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration

class GenerateHelperCodeWithParamsAction : BaseHelperCodeAction() {

    override fun actionPerformed(e: AnActionEvent) {
        // Does nothing when the event has no project.
        val project = e.project ?: return
        val settings = LaravelIdeaSettings.getInstance(project)
        HelperCodeGeneration().run(settings, null)
    }
}
