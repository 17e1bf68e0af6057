/*
 * Defines a rename step in three phases: gather elements, rename them and report. processWithUi
 * computes the elements with getElements through runSmartAndThenUi, then in the callback builds
 * the notification text, renames the elements inside a write command named "Renaming references"
 * and shows a notification only when the text is not null.
 */
package com.selvotec.plugin.blade.refactoring.rename

import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.notifications.showNotificationWithDontShowAnymore

interface ElementsRenameProvider<T> {
    fun getElements(): List<T>

    /**
     * processWithUi calls this inside a write command, so implementations may change PSI directly.
     */
    @RequiresEdt fun renameElements(elements: List<T>)

    fun getRenameString(): String

    fun getNotificationText(elements: List<T>): String?

    fun processWithUi(project: Project) {
        runSmartAndThenUi(project, { getElements() }) { elements ->
            val notificationText = getNotificationText(elements)

            runWriteCommand(project, "Renaming references") {
                renameElements(elements)
            }

            if (notificationText != null) {
                showNotificationWithDontShowAnymore(
                    project,
                    "selvotec:refactoring_rename",
                    "Elements renamed",
                    notificationText
                )
            }
        }
    }
}
