/*
 * Contract shared by both name fields: a Swing component and focus target, validation, the final
 * name, text change listeners, and a completion provider whose base directory can be set.
 */
package com.selvotec.plugin.generation.nameFields

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.generation.ui.completion.DirectoryBasedCompletionProvider

import javax.swing.JComponent

interface NameField {
    val component: JComponent
    val componentToFocus: JComponent
    fun validate(): ValidationInfo?
    val resultName: String
    fun setName(name: String)
    fun addTextChangeListener(listener: (String) -> Unit)
    fun setBaseDirectory(directory: VirtualFile?)
    val completionProvider: DirectoryBasedCompletionProvider
}
