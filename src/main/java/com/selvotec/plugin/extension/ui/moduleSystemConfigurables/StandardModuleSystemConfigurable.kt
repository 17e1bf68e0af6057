/*
 * Settings page for the standard application module system, which has nothing to configure: it
 * shows an empty borderless panel, its reset and apply do nothing, and isModified always returns
 * false, so it never reports changes.
 */
package com.selvotec.plugin.extension.ui.moduleSystemConfigurables

import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel

class StandardModuleSystemConfigurable : ModuleSystemConfigurable {
    override val id: String
        get() = "app"
    override val name: String
        get() = "Standard application"
    override val description: String
        get() = "Standard Laravel application with one main module"
    private val emptyPanel: JPanel by lazy {
        return@lazy JPanel().also {
            it.border = BorderFactory.createEmptyBorder()
        }
    }
    override val component: JComponent
        get() = emptyPanel

    override fun reset() {}

    override fun apply() {}

    override fun isModified(): Boolean {
        return false
    }
}
