/*
 * Provides the checks made before running Laravel commands: whether the project may run code, and
 * where its Laravel root is. Trust comes from the platform or from the user confirming a dialog. A
 * confirmation is remembered by project location hash for the rest of the session.
 */
package com.selvotec.plugin.misc.console.run

import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageUtil
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import java.util.concurrent.ConcurrentHashMap

object LaravelRunEnvironment {
    fun ensureTrusted(project: Project): Boolean {
        if (TrustedProjects.isProjectTrusted(project))
            return true

        if (sessionConfirmedProjects.contains(project.locationHash))
            return true

        // This prompt blocks until answered; answering no returns false and is not remembered, so
        // the user is asked again next time.
        val isTrusted = MessageUtil.showYesNoDialog(
            "The Project Is Not Trusted",
            "Are you sure you want to run the command from an untrusted project?",
            project
        )

        if (isTrusted)
            sessionConfirmedProjects.add(project.locationHash)

        return isTrusted
    }

    // Untrusted projects the user has already confirmed during this session, by location hash.
    private val sessionConfirmedProjects = ConcurrentHashMap.newKeySet<String>()

    fun laravelRoot(project: Project): String? {
        // The root is the path of the file that LaravelIdeaSettings returns for an empty relative
        // path, or null when it finds none.
        return LaravelIdeaSettings.getInstance(project).getProjectFile("")?.path
    }

    fun laravelRootOrWarn(project: Project): String? {
        val result = laravelRoot(project)
        if (result == null) {
            showNotificationWarning(project, "Running failed", "No root directory")
        }
        return result
    }
}
