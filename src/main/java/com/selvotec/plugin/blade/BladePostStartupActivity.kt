/*
 * Runs when a project opens and starts a background refresh of the Blade custom directives, unless
 * the plugin is disabled or startup registration is turned off in BladeSettings.
 */
package com.selvotec.plugin.blade

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

@Suppress("UnstableApiUsage")
class BladePostStartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {

        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) return

        val bladeSettings = BladeSettings.getInstance(project) ?: return
        if (!bladeSettings.registerCustomDirectivesOnStartup) return
        bladeSettings.updateDirectivesInBackground(settings)
    }
}
