/*
 * Modal dialog for editing one string: showAndGetValue fills the text field, shows the dialog and
 * returns the edited text, or null when cancelled. doValidate checks the text with the supplied
 * TextValidator. With a project, the dialog's position and width are restored before showing and
 * saved on dispose under a key built from the title; without one nothing is stored.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBLabel
import com.lorlalin.plugin_pack.strings.decapitalize
import java.awt.Dimension
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextField

class StringEditDialog(
    project: Project?,
    private val validator: TextValidator,
    private val valueTitle: String,
    labelTitle: String? = null,
    description: String? = null
): DialogWrapper(project, false) {
    private val field: JTextField by lazy { JTextField() }
    private val label: JBLabel? by lazy { labelTitle?.let { JBLabel(labelTitle) } }
    private val descriptionLabel: JBLabel? by lazy { description?.let { JBLabel(description) } }
    private val locationStorage: DialogLocationAndWidthStorage?

    init {
        init()
        title = valueTitle
        rootPane.minimumSize = Dimension(300, 100)
        // The storage key reads title, so locationStorage is created only after title has been set
        // to valueTitle.
        locationStorage = project?.let {
            DialogLocationAndWidthStorage(it, this, "selvotec.dialogs.stringEdit.$title")
        }
    }
    override fun getDimensionServiceKey(): String? = title
    override fun getPreferredFocusedComponent(): JTextField = field
    override fun getPreferredSize(): Dimension = Dimension(400, 0)

    override fun createCenterPanel(): JComponent = JPanel().apply {
        val layout = createGroupLayout()

        // A missing label or description is dropped, so the panel holds one to three rows, stacked
        // top to bottom and left-aligned.
        val components = listOfNotNull(label, field, descriptionLabel)

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
                components.forEach { addComponent(it) }
            }
        )

        layout.setVerticalGroup(
            layout.createSequentialGroup().apply {
                components.forEach { addComponent(it) }
            }
        )
    }

    /**
     * A non-null result keeps OK from closing the dialog and shows the message at the field, built
     * from valueTitle passed through decapitalize.
     */
    override fun doValidate(): ValidationInfo? {
        val text = field.text
        if (!validator.checkString(text)) {
            return ValidationInfo("Invalid ${valueTitle.decapitalize()}", field)
        }
        return null
    }

    fun showAndGetValue(value: String): String? {
        field.text = value

        if (!showAndGet()) {
            return null
        }

        return field.text
    }

    override fun beforeShowCallback() {
        locationStorage?.restore()
    }

    /**
     * The position is saved before the superclass disposes the dialog.
     */
    override fun dispose() {
        locationStorage?.save()
        super.dispose()
    }
}
