/*
 * Base dialog for editing a log events provider's settings, with the provider key appended to the
 * key given to the base dialog. It adds a left-side Clear action that wipes the provider's
 * configuration after a confirmation prompt.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ExitActionType
import com.intellij.openapi.ui.MessageUtil
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider

import java.awt.event.ActionEvent
import javax.swing.Action

abstract class LogViewerProviderSettingsDialog(
    project: Project,
    private val configuration: LogEventsProvider,
    key: String,
) :
  PositionAndWidthBasedDialog(project, "log-viewer-provider-config-dialog-$key") {

  private val project = project

  override fun createLeftSideActions(): Array<Action> {
    // An unconfigured provider has nothing to clear, so no left-side button is offered.
    if (!configuration.isConfigured) return arrayOf()
    return arrayOf(
        object : DialogWrapperAction("Clear...") {
          override fun doAction(e: ActionEvent) {
            if (
                MessageUtil.showOkNoDialog(
                    "Clear Configuration",
                    "Do you want to clear the configuration?",
                    project,
                )
            ) {
              configuration.clearConfiguration()
              // Closes with the OK exit code after clearing, so callers of showAndGet get true.
              close(OK_EXIT_CODE, ExitActionType.OK)
            }
          }
        }
    )
  }
}
