/*
 * Toolbar action that opens the panel's environment popup. It appears only when there is more than
 * one environment to choose from, and its badge icon marks an active selection.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.BadgeIconSupplier

import javax.swing.Icon

class EnvironmentFilterAction(
    private val panel: LogViewerProviderPanel,
    private val filterIcon: BadgeIconSupplier,
    icon: Icon,
) : AnAction("Filter by Environment", "Show issues from selected environments only", icon) {

  override fun actionPerformed(e: AnActionEvent) = panel.showEnvironmentPopup(e)

  override fun update(e: AnActionEvent) {
    // A single environment or none leaves nothing to filter, so the action is hidden.
    e.presentation.isEnabledAndVisible = panel.popupEnvironments().size > 1
    // The live indicator is on whenever the current provider has any environment selected.
    e.presentation.icon = filterIcon.getLiveIndicatorIcon(panel.currentProvider.selectedEnvironments.isNotEmpty())
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
