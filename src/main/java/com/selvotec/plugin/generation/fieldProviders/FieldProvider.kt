/*
 * Contract for one input of a code-generation dialog: an optional component, its value as a
 * string, validation, and a module-change hook that does nothing by default.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.generation.nameFields.NameField
import javax.swing.JComponent

interface FieldProvider {
    fun createComponent(nameField: NameField): JComponent?
    fun getStringValue(): String
    fun validate(): ValidationInfo?
    fun moduleChanged(moduleName: String) {}
}
