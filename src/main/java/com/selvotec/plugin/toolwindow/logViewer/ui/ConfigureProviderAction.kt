/*
 * Toolbar action that opens configuration for whichever provider the panel currently shows. The
 * provider is looked up at click time, so switching providers needs no new action.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

import javax.swing.Icon

class ConfigureProviderAction(
    private val panel: LogViewerProviderPanel,
    text: String,
    description: String?,
    icon: Icon?,
) : AnAction(text, description, icon) {

  override fun actionPerformed(e: AnActionEvent) = panel.currentProvider.configure()

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
