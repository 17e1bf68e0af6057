/*
 * Places a titled separator across a full form row to divide sections. As a read-only entry it
 * holds no value, and the separator is created on first use.
 */
package com.lorlalin.plugin_pack.container.editors

import com.intellij.ui.TitledSeparator
import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.JComponent

class TitleSeparatorContainerEditor(title: String) : ReadOnlyContainerEditor() {
    private val separator by lazy { TitledSeparator(title) }

    override fun registerFields(container: FormContainer) {
        container.addComponent(separator, true)
    }

    override fun getComponents(): List<JComponent> = listOf(separator)
}
