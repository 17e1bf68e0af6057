/*
 * Toolbar action that opens the general log viewer settings dialog for this project. It passes the
 * live general state object, which the dialog's checkboxes bind to.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings

import javax.swing.Icon

class LogViewerSettingsAction(private val project: Project, icon: Icon) :
  AnAction("Settings...", "Log viewer settings", icon) {

  override fun actionPerformed(e: AnActionEvent) {
    val config = LogViewerSettings.getInstance(project)
    // The dialog's return value is not used here.
    LogViewerSettingsDialog(project, config.state.general).showAndGet()
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
