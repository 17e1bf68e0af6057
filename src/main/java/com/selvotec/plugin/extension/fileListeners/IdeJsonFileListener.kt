/*
 * Reloads the custom configuration of each live, enabled project whenever a file named ide.json
 * changes anywhere in the tree.
 */
package com.selvotec.plugin.extension.fileListeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener
import com.selvotec.plugin.extension.settings.updateCustomConfig

class IdeJsonFileListener : FilteringFileListener {
    /**
     * The leading slash keeps names like myide.json from matching.
     */
    private val suffix = "/ide.json"

    override fun filter(filePath: String): Boolean {
        return filePath.endsWith(suffix)
    }

    override fun getChangeApplier(projects: List<Project>): AsyncFileListener.ChangeApplier {
        return LaravelProjectChangeApplier(projects) {
            it.updateCustomConfig()
        }
    }
}
