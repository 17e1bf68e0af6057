/*
 * Saves all open documents, reloads the custom config, starts a background metadata update and
 * then shows an info notification; toString gives the action's display name.
 */
package com.selvotec.plugin.generation.models.settings.specialGenerations

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.updateCustomConfig
import com.selvotec.plugin.generation.models.settings.GenerationAction

class ClearLaravelIdeaCaches : GenerationAction() {

    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        // Unsaved editor changes are written first, so the reload and update that follow see
        // current file contents.
        FileDocumentManager.getInstance().saveAllDocuments()
        settings.updateCustomConfig()
        settings.projectMetadataUpdater.updateInBackground()

        // Shown as soon as the update call returns, not when the background work ends.
        showNotificationInfo(
            settings.project,
            "Laravel Idea Caches Cleared",
            "Laravel Idea caches some data to provide better performance, and " +
                    "usually updates them automatically. This command updates all of them manually."
        )
    }

    override fun toString() = "Clear Laravel Idea Caches"
}
