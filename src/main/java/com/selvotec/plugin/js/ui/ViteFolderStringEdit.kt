/*
 * Edits a single Vite directory entry through a dialog that holds a project-directory editor
 * instead of a text field. The editor's getter and setter share the local directoryPath variable.
 * That variable is returned only when the dialog is confirmed.
 */
package com.selvotec.plugin.js.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.ui.ContainerUtils
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.ContainerizedDialog
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor
import com.lorlalin.plugin_pack.ui.TextValidator

internal class ViteFolderStringEdit : MultipleStringContainerEditor.StringEdit {
    override fun edit(
        value: String,
        project: Project?,
        validator: TextValidator,
        dialogTitle: String
    ): String? {
        // Without a project there are no settings and no dialog, so the result is null, the same
        // as a cancelled edit.
        project ?: return null
        val container = createFormContainer()
        val settings = LaravelIdeaSettings.getInstance(project)
        var directoryPath = value
        // If the directory editor cannot be created, editing is abandoned with null.
        val editWrapper = ContainerUtils.createProjectDirectoryEditor(
            settings,
            { directoryPath },
            { newValue -> directoryPath = newValue }
        ) ?: return null
        container.add(editWrapper)

        val d = ContainerizedDialog(
            project,
            dialogTitle = "Vite folder",
            dimensionsKey = "vite_folder",
            getContainer = { container })
        // showAndGet is true only on OK; directoryPath then holds the editor's last written value,
        // starting from the original one.
        if (d.showAndGet())
            return directoryPath
        return null
    }
}
