package com.selvotec.plugin.eloquent.database

import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

interface DatabaseTablesConfigurable {
    fun getComponent(): JComponent
    fun doValidate(): ValidationInfo?
    fun save()
}
