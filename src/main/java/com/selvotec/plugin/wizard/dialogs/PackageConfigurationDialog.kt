/*
 * Shows a package's FormContainer panel in an IDE dialog titled with the package name. Validation
 * is delegated to the form, OK saves the form and Cancel resets it, each before the base class
 * closes the dialog.
 */
package com.selvotec.plugin.wizard.dialogs

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.lorlalin.plugin_pack.container.FormContainer
import java.awt.Dimension
import javax.swing.JComponent

class PackageConfigurationDialog(
        private val packageName: String,
        private val formContainer: FormContainer
) : DialogWrapper(null, false) {

    init {
        title = "Configure $packageName"
        init()
    }

    override fun createCenterPanel(): JComponent? {
        return formContainer.panel
    }

    override fun getPreferredSize(): Dimension {
        return Dimension(300, 400)
    }

    override fun getDimensionServiceKey(): String {
        // The key includes the package name, so each package's dialog keeps its own remembered
        // size.
        return "wizard.dialog.size:$packageName"
    }

    override fun doValidate(): ValidationInfo? {
        return formContainer.validate()
    }

    override fun doCancelAction() {
        formContainer.reset()
        super.doCancelAction()
    }

    override fun doOKAction() {
        formContainer.save()
        super.doOKAction()
    }
}
