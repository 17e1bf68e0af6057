/*
 * Settings panel for a table source: exposes its UI component, validation and saving.
 */
package com.selvotec.plugin.eloquent.database

import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

interface DatabaseTablesConfigurable {
    val component: JComponent
    fun doValidate(): ValidationInfo?
    fun save()
}
