/*
 * Navigates from a database table file to every Eloquent model whose guessed table name equals
 * that file's name. update shows the action only in Laravel-enabled projects for database element
 * files with an object path. actionPerformed gathers the matching models through getNavigableList,
 * warns when there are none, and opens the results.
 */
package com.selvotec.plugin.integrations.database.actions

import com.intellij.database.vfs.DatabaseElementVirtualFileImpl
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.util.OpenSourceUtil
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.laravelEnabled
import com.selvotec.plugin.extension.settings.laravelSettings
import icons.LaravelIcons

class NavigateToEloquentModelFromDbTableAction : AnAction() {

    override fun getActionUpdateThread(): ActionUpdateThread {
        // Runs update on a background thread instead of the event dispatch thread.
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val file = e.getData(CommonDataKeys.VIRTUAL_FILE) as? DatabaseElementVirtualFileImpl
        e.presentation.isEnabledAndVisible = e.project?.laravelEnabled() == true && file?.objectPath != null
        e.presentation.icon = LaravelIcons.eloquent
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val navigatable = getNavigableList(project, e)
        // The warning does not return early, so navigate is still called, here with an empty list.
        if (navigatable.isEmpty()) {
            showNotificationWarning(project, "No model", "Laravel Idea couldn't find a model for this table")
        }
        OpenSourceUtil.navigate(true, true, navigatable)
    }

    /**
     * Returns an empty list when the project has no Laravel settings or the file is not a database
     * element file.
     */
    private fun getNavigableList(project: Project, e: AnActionEvent): List<Navigatable> {
        val settings = project.laravelSettings() ?: return emptyList()
        val dbFile = e.getData(CommonDataKeys.VIRTUAL_FILE) as? DatabaseElementVirtualFileImpl ?: return emptyList()

        // Scans every model in the project, so several models can match one table. A model is kept
        // when its table name guessed with these settings equals the file name without extension.
        // Models with no real class, or whose navigation element is not Navigatable, are dropped.
        return EloquentInfo.getAllFromProject(project)
                .filter { it.guessTableName(settings).value == dbFile.nameWithoutExtension }
                .mapNotNull {  it.realModelClass?.navigationElement as? Navigatable }
    }

}
