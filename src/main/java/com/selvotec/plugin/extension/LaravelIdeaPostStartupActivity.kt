/*
 * Runs once after a project opens and, as a DumbAware activity, possibly before indexing ends,
 * broadcasting a LaravelInfoChanged event for that project.
 */
package com.selvotec.plugin.extension

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.selvotec.plugin.extension.settings.LaravelInfoChanged

/**
 * Publishes [LaravelInfoChanged] for the project once it has started.
 */
class LaravelIdeaPostStartupActivity : ProjectActivity, DumbAware {
    override suspend fun execute(project: Project) {
        // syncPublisher delivers to every subscriber of the topic on this thread before execute
        // returns.
        project.messageBus.syncPublisher(LaravelInfoChanged.TOPIC).changed(project)
    }
}
