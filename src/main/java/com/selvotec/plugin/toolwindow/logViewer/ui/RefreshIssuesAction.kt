/*
 * Toolbar action that reloads the current provider's issues, passing true to reload just as the
 * environment toggle does.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

import javax.swing.Icon

class RefreshIssuesAction(private val panel: LogViewerProviderPanel, icon: Icon) :
  AnAction("Refresh", "Refresh exceptions", icon) {

  override fun actionPerformed(e: AnActionEvent) = panel.reload(true)

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
