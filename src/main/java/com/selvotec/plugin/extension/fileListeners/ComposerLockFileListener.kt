/*
 * When a path ending in /composer.lock changes, runs a background task that reads the project's
 * composer.lock again. The package info is passed to processComposerInfo only if Laravel is found
 * in it.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener
import com.selvotec.plugin.common.composer.ComposerFrameworkFinder
import com.selvotec.plugin.common.threading.runInBackgroundSmart

internal class ComposerLockFileListener : FilteringFileListener {
    override fun filter(filePath: String): Boolean = filePath.endsWith("/composer.lock")

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) {
            runInBackgroundSmart(it, "Updating composer packages") {
                // Looks up composer.lock through the project rather than using the changed file
                // from the event, and ends the task quietly if no such file is found.
                val lockFile = it.getProjectFile("composer.lock") ?: return@runInBackgroundSmart
                val info = ComposerFrameworkFinder(it).getFromComposerLock(lockFile)
                if (info.laravelFound) {
                    it.processComposerInfo(info)
                }
            }
        }
    }
}
