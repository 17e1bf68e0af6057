/*
 * Registers the helper code entry on the Actions on Save page, contributing it only for projects
 * where the plugin is enabled.
 */
package com.selvotec.plugin.extension.actions.actionOnSave

import com.intellij.ide.actionsOnSave.ActionOnSaveContext
import com.intellij.ide.actionsOnSave.ActionOnSaveInfo
import com.intellij.ide.actionsOnSave.ActionOnSaveInfoProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class GenerateHelperOnSaveInfoProvider : ActionOnSaveInfoProvider() {
    override fun getActionOnSaveInfos(context: ActionOnSaveContext): Collection<ActionOnSaveInfo> {
        // For a disabled project, an empty list hides the entry entirely rather than showing it
        // unticked.
        if (LaravelIdeaSettings.getInstance(context.project).disabled()) return ArrayList()

        return mutableListOf(GenerateActionOnSaveInfo(context))
    }
}
