/*
 * Supplies a fixed string with no UI. createComponent returns null, getStringValue returns the
 * constructor's defaultValue, and validate never reports an error.
 */
package com.selvotec.plugin.generation.fieldProviders

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.generation.nameFields.NameField
import javax.swing.JComponent

class EmptyStringFieldProvider(private val defaultValue: String) : FieldProvider {
    override fun createComponent(nameField: NameField): JComponent? {
        return null
    }

    override fun getStringValue(): String {
        return defaultValue
    }

    override fun validate(): ValidationInfo? {
        return null
    }
}
