/*
 * Adds a commit-time check that, when enabled, searches for unused view files and asks whether to
 * review them or commit anyway. The handler's configuration panel shows a checkbox tied to the
 * per-project personal setting: restoreState copies the setting into the box and saveState writes
 * it back. beforeCheckin reads that same setting to decide whether to run the search. When the
 * plugin settings report disabled, the panel is hidden and the check defers to the base handler.
 * Choosing Review cancels this commit by closing the window and opens the review dialog
 * afterwards.
 */
package com.selvotec.plugin.views.usages.unused

import com.intellij.CommonBundle
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vcs.changes.CommitExecutor
import com.intellij.openapi.vcs.checkin.CheckinHandler
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory
import com.intellij.openapi.vcs.ui.RefreshableOnComponent
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PairConsumer
import com.intellij.util.ui.UIUtil
import com.selvotec.plugin.extension.settings.LaravelIdeaPersonalSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaPersonalSettingsState
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import javax.swing.JComponent

class FindUnusedCheckinHandlerFactory : CheckinHandlerFactory() {
    override fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler = object : CheckinHandler() {
        // Read once per handler and shared by the panel and beforeCheckin, so a value saved from
        // the checkbox is what the check sees.
        val personalSettings: LaravelIdeaPersonalSettingsState = LaravelIdeaPersonalSettings.getInstance(panel.project)
        override fun getBeforeCheckinConfigurationPanel(): RefreshableOnComponent? {
            // Returning null leaves the checkbox out of the commit options entirely.
            if (LaravelIdeaSettings.getInstance(panel.project).disabled()) return null
            return object : RefreshableOnComponent {
                private val checkBox = JBCheckBox("Find unused view files")

                override fun saveState() {
                    personalSettings.findUnusedViewFilesOnCommit = checkBox.isSelected
                }

                override fun restoreState() {
                    checkBox.isSelected = personalSettings.findUnusedViewFilesOnCommit
                }

                override fun getComponent(): JComponent = panel {
                    row {
                        cell(checkBox)
                    }
                }
            }
        }

        override fun beforeCheckin(executor: CommitExecutor?, additionalDataConsumer: PairConsumer<Any, Any>?): ReturnResult {
            if (LaravelIdeaSettings.getInstance(panel.project).disabled()) {
                return super.beforeCheckin(executor, additionalDataConsumer)
            }
            if (personalSettings.findUnusedViewFilesOnCommit) {
                val settings = LaravelIdeaSettings.getInstance(panel.project)
                // During dumb mode the search is skipped and the commit goes ahead unchecked.
                if (DumbService.isDumb(settings.project)) return ReturnResult.COMMIT
                val unusedViews = UnusedViews.getUnusedViews(settings)
                if (unusedViews.isNotEmpty()) {
                    val actionText = executor?.actionText ?: panel.commitActionName
                    // Strips a trailing ASCII or Unicode ellipsis, so "Commit..." becomes "Commit"
                    // and the No button names the commit action.
                    val commitText = actionText.removeSuffix("...").removeSuffix("…")
                    val result = MessageDialogBuilder.yesNoCancel(
                        "Unused views",
                        "Laravel Idea found unused views(${unusedViews.size}). Would you like to review them?"
                    )
                        .icon(UIUtil.getWarningIcon())
                        .yesText("Review")
                        .noText(commitText)
                        .cancelText(CommonBundle.getCancelButtonText())
                        .show(panel.project)

                    // Yes reviews, No commits anyway, and Cancel or closing the dialog aborts the
                    // commit.
                    return when (result) {
                        Messages.YES -> {
                            val project = panel.project
                            if (!project.isDisposed) {
                                // Queued rather than shown directly so the dialog opens after this
                                // check returns; disposal is checked again because the project may
                                // close in between.
                                invokeLater {
                                    if (project.isDisposed) return@invokeLater
                                    UnusedViewsDialog(settings, unusedViews).show()
                                }
                            }
                            ReturnResult.CLOSE_WINDOW
                        }
                        Messages.NO -> ReturnResult.COMMIT
                        else -> ReturnResult.CANCEL
                    }
                }
            }

            // Reached when the setting is off or no unused views were found.
            return super.beforeCheckin()
        }
    }
}
