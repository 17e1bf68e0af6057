/*
 * Field for a folder path: a text field with a browse button whose chooser picks one folder and
 * writes its path into the text. The value is the raw text, so a path typed by hand is returned
 * exactly as typed.
 */
package com.lorlalin.plugin_pack.container.editors.valueEdit

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import javax.swing.JComponent

/**
 * Field for choosing a single folder
 */
class FileChooserField : ValueEditContainerEditor.Field<String> {
    /**
     * Created on first access by any of the three methods below.
     */
    private val fileField: TextFieldWithBrowseButton by lazy {
        TextFieldWithBrowseButton().apply {
            addBrowseFolderListener(
                TextBrowseFolderListener(FileChooserDescriptorFactory.createSingleFolderDescriptor())
            )
        }
    }

    override fun getComponent(): JComponent {
        return fileField
    }

    override fun getValue(): String {
        return fileField.text
    }

    override fun setValue(value: String) {
        fileField.text = value
    }
}
