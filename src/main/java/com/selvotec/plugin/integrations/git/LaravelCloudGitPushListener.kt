/*
 * After a Git push completes, this refreshes the environments shown in the "Laravel Cloud" tab of
 * the "Laravel" tool window. It only acts for projects with the Laravel setting on. onCompleted
 * switches to the UI thread, finds the panel, and stops quietly if any step finds nothing.
 * Otherwise it asks runAfter to call updateEnvironments with a five-second delay.
 */
package com.selvotec.plugin.integrations.git

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.wm.ToolWindowManager
import com.selvotec.plugin.common.threading.runAfter
import com.selvotec.plugin.extension.settings.laravelEnabled
import com.selvotec.plugin.toolwindow.laravelCloud.ui.LaravelCloudPanel
import git4idea.push.GitPushListener
import git4idea.push.GitPushRepoResult
import git4idea.repo.GitRepository
import kotlin.time.Duration.Companion.seconds

class LaravelCloudGitPushListener : GitPushListener {
    override fun onCompleted(
        repository: GitRepository,
        pushResult: GitPushRepoResult
    ) {
        val project = repository.project
        // Returning here means non-Laravel projects never reach the UI lookup.
        if (!project.laravelEnabled()) return

        // The tool window and its contents are UI state, so the lookup runs inside invokeLater on
        // the UI thread.
        invokeLater {
            val toolWindowManager = ToolWindowManager.getInstance(project)
            val toolWindow = toolWindowManager.getToolWindow("Laravel") ?: return@invokeLater

            // If the window is hidden, this push schedules no refresh at all.
            if (!toolWindow.isVisible) return@invokeLater

            val cloudTab = toolWindow.contentManager.contents.firstOrNull { it.tabName == "Laravel Cloud" }
                ?: return@invokeLater

            // If the tab holds any other component type, nothing is refreshed.
            val panel = cloudTab.component as? LaravelCloudPanel ?: return@invokeLater

            // Refresh the cloud panel's environments a few seconds after the push
            runAfter(project, 5.seconds) { panel.updateEnvironments() }
        }
    }
}
