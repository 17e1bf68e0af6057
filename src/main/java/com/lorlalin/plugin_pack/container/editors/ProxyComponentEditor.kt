/*
 * Wraps an already built Swing component so it can sit in a form as a full-row entry. The shrink
 * flag goes to the container unchanged, and nothing is ever saved.
 */
package com.lorlalin.plugin_pack.container.editors

import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.JComponent

class ProxyComponentEditor(private val component: JComponent, private val shrink: Boolean = true) : ReadOnlyContainerEditor() {
    override fun registerFields(container: FormContainer) {
        container.addComponent(component, shrink)
    }

    override fun getComponents(): List<JComponent> = listOf(component)
}
