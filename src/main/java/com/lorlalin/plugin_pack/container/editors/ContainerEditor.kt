/*
 * Defines what each form editor must do: supply and place its Swing components, then track, reset,
 * validate and save its value. Enabling applies to every returned component.
 */
package com.lorlalin.plugin_pack.container.editors

import com.intellij.openapi.ui.ValidationInfo
import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.JComponent

interface ContainerEditor {
    fun getComponents(): List<JComponent>
    fun getComponentToFocus(): JComponent? = null
    fun registerFields(container: FormContainer)
    fun isModified(): Boolean
    fun reset()
    fun validate(): ValidationInfo?
    fun save()

    fun setIsEnabled(enabled: Boolean) {
        getComponents().forEach {
            it.isEnabled = enabled
        }
    }
}
