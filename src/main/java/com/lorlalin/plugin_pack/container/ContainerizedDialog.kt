/*
 * Shows a FormContainer inside a DialogWrapper, optionally storing its location and width under a
 * key. validate feeds doValidate. showAndGet resets the container before display and saves it
 * after closing, on OK always and on cancel when saveContainerOnCancel is set.
 */
package com.lorlalin.plugin_pack.container

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.lorlalin.plugin_pack.ui.DialogLocationAndWidthStorage
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel

class ContainerizedDialog(
    project: Project,
    dialogTitle: String,
    dimensionsKey: String? = null,
    minWidth: Int = 400,
    private val saveContainerOnCancel: Boolean = true,
    okText: String? = null,
    cancelText: String? = null,
    getContainer: () -> FormContainer,
) : DialogWrapper(project, false) {

    /**
     * Lazy, but first read during init(), when DialogWrapper asks for the center panel.
     */
    private val container: FormContainer by lazy { getContainer.invoke() }
    /**
     * Stays null without dimensionsKey, which turns the restore and save calls below into no-ops.
     */
    private val locationStorage = dimensionsKey?.let {
        DialogLocationAndWidthStorage(project, this, "selvotec.dialogs.$it")
    }

    init {
        // Builds the dialog content, so the container exists before title, minimum size and button
        // texts are set. pack() then sizes the window with these applied.
        init()
        title = dialogTitle
        rootPane.minimumSize = Dimension(minWidth, 100)
        okText?.let { setOKButtonText(it) }
        cancelText?.let { setCancelButtonText(it) }

        pack()
    }

    /**
     * Restores the stored location before the dialog becomes visible.
     */
    override fun beforeShowCallback() {
        locationStorage?.restore()
    }

    /**
     * Saves location and width before the wrapper releases its window.
     */
    override fun dispose() {
        locationStorage?.save()
        super.dispose()
    }

    override fun getPreferredFocusedComponent(): JComponent? = container.findComponentToFocus()
    override fun createCenterPanel(): JPanel = container.panel

    override fun doValidate(): ValidationInfo? = container.validate()

    override fun showAndGet(): Boolean {
        container.reset()
        val result = super.showAndGet()

        // With the default saveContainerOnCancel of true, a cancelled dialog still saves the
        // container while returning false.
        if (result || saveContainerOnCancel) {
            container.save()
        }

        return result
    }
}
