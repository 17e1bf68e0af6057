/*
 * Lets the user generate a model from a database table file. update shows the action only in
 * Laravel-enabled projects, for valid database element files with an object path. actionPerformed
 * resolves the file's data source, finds the table named like the file, and passes it with the
 * "createModel" code generation settings to NewModelDialogFromTableOpener.
 */
package com.selvotec.plugin.integrations.database.actions

import com.intellij.database.util.DasUtil
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.invokeLater
import com.selvotec.plugin.eloquent.database.generations.NewModelDialogFromTableOpener
import com.selvotec.plugin.extension.actions.BaseLaravelIdeaAnAction
import com.selvotec.plugin.extension.settings.laravelEnabled
import com.selvotec.plugin.extension.settings.laravelSettings
import icons.LaravelIcons

/**
 * On a database table file:
 * - Open the dialog to create a Model for the table
 */
class GenerateNewModelFromKnownTableAction : BaseLaravelIdeaAnAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val settings = project.laravelSettings() ?: return

        // Any other kind of file, or no file at all, ends the action silently.
        val gripVfsFile = e.getData(CommonDataKeys.VIRTUAL_FILE) as? DatabaseElementVirtualFileImpl ?: return
        // Without a code generation registered under "createModel", nothing happens.
        val codeGenerationSettings = settings.codeGeneration.getCodeGenerations(settings)["createModel"] ?: return
        val source = gripVfsFile.findDataSource(settings.project) ?: return
        val tables = DasUtil.getTables(source)
        // Uses the first table whose name exactly equals the file name without its extension; if
        // none matches, no dialog opens.
        val table = tables.find { it.name == gripVfsFile.nameWithoutExtension } ?: return
        // The dialog is opened through invokeLater, so it is shown after actionPerformed has
        // returned.
        invokeLater {
            NewModelDialogFromTableOpener(settings, codeGenerationSettings).showGenerationDialogForTable(table, gripVfsFile)
        }
    }

    override fun update(e: AnActionEvent) {
        val file = e.getData(CommonDataKeys.VIRTUAL_FILE) as? DatabaseElementVirtualFileImpl
        // All three must hold: a Laravel-enabled project, a database element file, and a non-null
        // object path on a file that is still valid.
        e.presentation.isEnabledAndVisible = e.project?.laravelEnabled() == true && (file != null && (file.objectPath  != null && file.isValid))

        e.presentation.icon = LaravelIcons.eloquent
    }

}
