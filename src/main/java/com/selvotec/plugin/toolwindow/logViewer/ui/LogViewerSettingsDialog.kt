/*
 * Dialog for the general log viewer options, built with the Kotlin UI DSL. Each checkbox is bound
 * to a property of the passed state object.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerGeneralSettingsState

import javax.swing.JComponent

class LogViewerSettingsDialog(
    project: Project,
    private val configuration: LogViewerGeneralSettingsState,
) : PositionAndWidthBasedDialog(project, "log-viewer-config-dialog") {

  init {
    title = "Log Viewer"
    // Must follow the title assignment, since init() builds the dialog, including the center
    // panel.
    init()
  }

  override fun createCenterPanel(): JComponent {
    // Lets the third row refer to the vendor checkbox cell, which is assigned while the panel is
    // built.
    lateinit var collapseVendor: Cell<JBCheckBox>
    return panel {
      row { checkBox("Shorten file path").bindSelected(configuration::collapseFsPath) }
      row {
        collapseVendor =
            checkBox("Collapse vendor frames").bindSelected(configuration::collapseVendor)
      }
      row {
        checkBox("Collapse single vendor lines")
            .bindSelected(configuration::collapseSingleVendorLine)
            .enabledIf(collapseVendor.selected)
      }
    }
  }
}
