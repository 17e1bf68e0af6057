/*
 * Contract for a module system's settings page: identity, description, Swing panel and
 * reset/apply/modified hooks.
 */
package com.selvotec.plugin.extension.ui.moduleSystemConfigurables

import javax.swing.JComponent

interface ModuleSystemConfigurable {
    val id: String
    val name: String
    val description: String
    val component: JComponent
    fun reset()
    fun apply()
    fun isModified(): Boolean
}
