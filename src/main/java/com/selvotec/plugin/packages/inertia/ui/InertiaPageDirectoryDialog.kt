/*
 * Shows a modal dialog that edits one InertiaPageDirectory through a form container built from
 * that directory's own editors. The panel, validation and saving all go through that container.
 * Edits are written back only when the user confirms.
 */
package com.selvotec.plugin.packages.inertia.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.packages.inertia.InertiaPageDirectory
import com.lorlalin.plugin_pack.container.FormContainer
import java.awt.Dimension
import javax.swing.JComponent

class InertiaPageDirectoryDialog(
    private val project: Project,
    private val directory: InertiaPageDirectory
) : PositionAndWidthBasedDialog(project, "inertia_page_directory") {
    /**
     * The container is built lazily on first access, which happens when init() asks for the center
     * panel.
     */
    private val container: FormContainer by lazy {
        createContainer()
    }

    init {
        init()

        // Sets a minimum root pane size of 400 by 100.
        rootPane.minimumSize = Dimension(400, 100)

        title = "Inertia Pages Directory"

    }

    private fun createContainer() = createFormContainer().also {
        val settings = LaravelIdeaSettings.getInstance(project)
        it.addAll(directory.getContainerEditors(settings))
    }

    override fun createCenterPanel(): JComponent = container.panel

    /**
     * Resetting first loads the directory's current values into the form on each show. Cancelling
     * skips save, so the directory keeps its previous values.
     */
    override fun showAndGet(): Boolean {
        container.reset()
        if (super.showAndGet()) {
            container.save()
            return true
        }
        return false
    }

    override fun doValidate(): ValidationInfo? = container.validate()
}
