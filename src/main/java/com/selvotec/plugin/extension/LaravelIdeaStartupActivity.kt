/*
 * On project startup, skips projects flagged as just created and otherwise asks the project's
 * LaravelIdeaSettings service to run its after-open step; being DumbAware, it may run while
 * indexing is still in progress.
 */
package com.selvotec.plugin.extension

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Key
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Runs the settings' open handling for projects that were opened, not newly created.
 */
class LaravelIdeaStartupActivity : ProjectActivity, DumbAware {
    override suspend fun execute(project: Project) {
        // If either check marks the project as newly created, the activity ends before the
        // settings service is touched.
        if (Key.create<Any?>("PROJECT_NEWLY_CREATED").get(project) == true || AbstractNewProjectStep.created(project)) {
            return
        }

        val settings = LaravelIdeaSettings.getInstance(project)

        settings.afterProjectOpen()
    }
}
