/*
 * Checkable popup entry for one environment name. Toggling it adds that name to, or removes it
 * from, the current provider's selected set, then forces a reload.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

class EnvironmentToggleAction(
    private val environment: String,
    private val panel: LogViewerProviderPanel,
    private val isSingleEnvironment: Boolean,
) : ToggleAction(environment) {
  override fun isSelected(e: AnActionEvent) = environment in panel.currentProvider.selectedEnvironments

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // Assigns a new set rather than mutating. For example, {dev} plus prod gives {dev, prod}, and
    // removing an absent name leaves the set as it was.
    panel.currentProvider.selectedEnvironments =
        if (state) panel.currentProvider.selectedEnvironments + environment else panel.currentProvider.selectedEnvironments - environment
    panel.reload(true)
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    // With a single environment the entry stays visible but cannot be toggled.
    e.presentation.isEnabled = !isSingleEnvironment
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
