/*
 * Adapts a text, a description, an icon and two lambdas into a toolbar action. Each update sets
 * enablement from isEnabled, which defaults to always enabled, and performing the action runs the
 * action lambda.
 */
package com.selvotec.plugin.toolwindow.processes.ui

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

import javax.swing.Icon

class ProcessToolbarAction(
    text: String,
    description: String,
    icon: Icon,
    private val isEnabled: () -> Boolean = { true },
    private val action: () -> Unit
) : AnAction(text, description, icon) {
    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = isEnabled()
    }

    override fun actionPerformed(e: AnActionEvent) = action()

    // Updates are requested on the event dispatch thread, so isEnabled runs there.
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
