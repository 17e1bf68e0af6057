/*
 * Callback run with freshly loaded issues. It replaces the panel's cached list, refills the model
 * through the group filter and shows it, then optionally reselects the previously named item.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue

class LoadedIssuesHandler (
  private val panel: LogViewerProviderPanel,
  private val preserveSelection: Boolean,
  private val previousName: String?,
) : suspend (List<LogIssue>) -> Unit
{
  override suspend fun invoke(issues: List<LogIssue>) {
    panel.loadedIssues.clear()
    panel.loadedIssues.addAll(issues)
    panel.fillModelFiltered(panel.groupMatcher)
    panel.showList()
    // A single environment makes filtering pointless, so drop any selection
    if (panel.popupEnvironments().size == 1) {
      panel.currentProvider.selectedEnvironments = emptySet()
    }
    // Runs after the environment reset, so toolbar state reflects the cleared selection.
    panel.filterToolbar?.updateActionsAsync()
    if (preserveSelection) {
      panel.restoreSelection(previousName)
    }
  }
}
