package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener

interface FilteringFileListener {
    /**
     * Returns 'true' if changes should be listened to
     */
    fun filter(filePath: String): Boolean
    /**
     * The return type is nullable, but every implementation here returns a
     * LaravelProjectChangeApplier.
     */
    fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier?
}
