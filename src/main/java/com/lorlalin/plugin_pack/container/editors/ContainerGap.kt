/*
 * A read-only editor with no components that only asks the form to add a gap of the given height.
 */
package com.lorlalin.plugin_pack.container.editors

import com.lorlalin.plugin_pack.container.FormContainer
import javax.swing.JComponent

class ContainerGap(private val gapHeight: Int) : ReadOnlyContainerEditor() {
    override fun registerFields(container: FormContainer) {
        container.addGap(gapHeight)
    }

    override fun getComponents(): List<JComponent> {
        return emptyList()
    }
}
