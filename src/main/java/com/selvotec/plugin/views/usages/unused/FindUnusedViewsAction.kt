/*
 * Runs the unused-view search on demand, showing an info notification when nothing is found and
 * otherwise opening the same review dialog the commit check uses. toString supplies the title
 * given to that notification.
 */
package com.selvotec.plugin.views.usages.unused

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.GenerationAction

class FindUnusedViewsAction : GenerationAction() {
    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        val unusedViews = UnusedViews.getUnusedViews(settings)
        if (unusedViews.isEmpty()) {
            showNotificationInfo(settings.project,
                this.toString(),
                "Couldn't find unused views"
            )
        } else {
            UnusedViewsDialog(settings, unusedViews).show()
        }
    }

    override fun toString(): String {
        return "Find Unused View Files"
    }
}
