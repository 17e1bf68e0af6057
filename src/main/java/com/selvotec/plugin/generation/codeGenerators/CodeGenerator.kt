/*
 * Defines the common run sequence for generators: an optional UI step, then generateCode inside a
 * write command, then afterWriteAction scheduled later on the application thread. Implementations
 * supply generateCode and may override the other two steps; ExceptionWithTitleAndUserMessage
 * becomes a warning notification.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage

interface CodeGenerator {
    fun afterWriteAction() {}
    fun showAdditionalUI(): Boolean = true
    fun generateCode()

    fun run(project: Project, generationSettings: CodeGenerationSettings) {
        try {
            // If showAdditionalUI returns false, the run stops before anything is written.
            if (!showAdditionalUI())
                return

            runWriteCommand(project, generationSettings.title) { generateCode() }

            if (project.isDisposed)
                return

            // afterWriteAction runs after the write command ends. The project may be disposed
            // before then, so it is checked a second time.
            invokeLater {
                if (project.isDisposed)
                    return@invokeLater

                afterWriteAction()
            }
        } catch (e: ExceptionWithTitleAndUserMessage) {
            // An empty title falls back to the settings title, e.g. "Make Facade" gives "Make
            // Facade failed".
            showNotificationWarning(
                project,
                e.title.ifEmpty { "${generationSettings.title} failed" },
                e.userMessage
            )
        }
    }

    /**
     * Calls both steps directly on the current thread, with no UI step, write command or deferral.
     */
    fun runWithoutWriteAction(project: Project, generationSettings: CodeGenerationSettings) {
        try {

            generateCode()
            afterWriteAction()
        } catch (e: ExceptionWithTitleAndUserMessage) {
            showNotificationWarning(
                project,
                e.title.ifEmpty { "${generationSettings.title} failed" },
                e.userMessage
            )
        }
    }
}
