/*
 * Generates helper code in the background and writes it to files inside a write command. There are
 * three ways in: a run driven by a dialog, a silent run that uses a database meta source when one
 * is registered, and coroutine runs with no UI. Each way builds a HelperCodeGenerator from a
 * HelperCodeGenerationDto and calls generate before write. HelperDirectory's correctness check
 * then runs inside the same write command. Failures go to a catcher callback: in the UI paths a
 * true return stops the run quietly and a false return rethrows. After a successful UI write, the
 * optional report, onComplete and any configured post-generation Artisan commands run in that
 * order.
 */
package com.selvotec.plugin.helperCodeGeneration

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.common.threading.EmptyProgressTextReporter
import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.common.threading.runInBackgroundSmartWithProgress
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.notifications.NotificationAction
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.notifications.showNotificationWarning
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.GenerationAction
import com.selvotec.plugin.helperCodeGeneration.ui.HelperCodeGenerationDialog
import com.selvotec.plugin.helperCodeGeneration.ui.HelperCodeSettingsForm
import com.selvotec.plugin.misc.console.run.QuietArtisanCommandsRunner
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage
import com.lorlalin.plugin_pack.files.PsiFileIsReadOnly
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HelperCodeGeneration : GenerationAction() {

    /**
     * Availability follows the personal isHelperCodeAllowed flag; runWithDialog and
     * runSilentlyIfPossible check it again, so calling them directly is gated too.
     */
    override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
        return settings.personalSettings().helperCode.isHelperCodeAllowed
    }

    /**
     * The file argument is not used, so every call from here goes through the dialog.
     */
    override fun run(settings: LaravelIdeaSettings, file: VirtualFile?) {
        runWithDialog(settings)
    }

    fun runWithDialog(settings: LaravelIdeaSettings, onComplete: () -> Unit = {}) {
        if (!settings.personalSettings().helperCode.isHelperCodeAllowed) {
            return
        }
        // A null dialog result ends the call before any background task is started.
        val generationDto = HelperCodeGenerationDialog(settings).result ?: return
        runSilently(settings, generationDto, false, onComplete)
    }

    /**
     * Try to generate without asking for database credentials
     */
    fun runSilentlyIfPossible(
        settings: LaravelIdeaSettings,
        dontShowReport: Boolean = false,
        onComplete: () -> Unit = {},
    ) {
        if (!settings.personalSettings().helperCode.isHelperCodeAllowed) {
            return
        }
        // With a registered meta source, tables come from its fetcher with no prompt; with none,
        // the dialog collects the input exactly as in runWithDialog.
        val metaSource = ExtensionPoints.instance.getDatabaseMetaSource(settings)
        val generationDto = if (metaSource == null) {
            // If we don't have a database connection source, we should ask for database credentials
            HelperCodeGenerationDialog(settings).result ?: return
        } else {
            HelperCodeGenerationDto(metaSource.getTablesFetcher(settings.project))
        }
        runSilently(settings, generationDto, dontShowReport, onComplete)
    }

    private fun runSilently(
        settings: LaravelIdeaSettings,
        generationDto: HelperCodeGenerationDto,
        dontShowReport: Boolean = false,
        onComplete: () -> Unit = {},
    ) {
        // Read-only helper files and exceptions that carry a user message become notifications and
        // return true; any other Throwable returns false and is rethrown by the general runner.
        return runSilentlyWithoutExceptionCatching(
            settings = settings,
            generationDto = generationDto,
            dontShowReport = dontShowReport,
            onComplete = onComplete,
        ) { e ->
            when (e) {
                is PsiFileIsReadOnly -> {
                    showReadOnlyHelperCodeError(settings)
                    true
                }

                is ExceptionWithTitleAndUserMessage -> {
                    showNotificationWarning(
                        settings.project,
                        e.title.ifEmpty { "Helper code generation failed" },
                        e.userMessage
                    )
                    true
                }

                else -> {
                    false
                }
            }
        }
    }


    /**
     * Leaves the exception policy to the caller: a catcher returning true absorbs a failure from
     * generation or writing, and false lets it propagate out of the background task.
     */
    fun runSilentlyWithoutExceptionCatching(
        settings: LaravelIdeaSettings,
        generationDto: HelperCodeGenerationDto,
        dontShowReport: Boolean = false,
        onComplete: () -> Unit = {},
        exceptionCatcher: (Throwable) -> Boolean,
    ) {
        // One generator is shared by getData and processData, so write receives the result
        // produced by the same instance that generated it.
        val generator = HelperCodeGenerator(settings, generationDto)

        runInBackgroundSmartWithProgress(
            project = settings.project,
            title = "Helper Code Generation",
            getData = { progressTextReporter ->
                getGenerationResult(generator, progressTextReporter, exceptionCatcher)
            },
            processData = { generationResult, progressTextReporter ->
                if (generationResult == null) {
                    // Exception was thrown, it should be handled in [getGenerationResult]
                    return@runInBackgroundSmartWithProgress
                }

                progressTextReporter.updateText("Writing generated code to files")
                try {
                    // A throw from checkCorrectness lands in the catch below just like a write
                    // failure. In either case the report, onComplete and the Artisan commands are
                    // all skipped.
                    runWriteCommand(settings.project, "Generate Helper Code") {
                        // Write to files
                        generator.write(generationResult)

                        // Throw exception here just in case something went wrong
                        HelperDirectory(settings).checkCorrectness()
                    }

                    if (!dontShowReport) {
                        generationResult.modelsResult.showReport(settings)
                    }
                    onComplete()

                    // The commands run after onComplete. If they throw, onComplete has already
                    // been called, but the exception still goes to exceptionCatcher.
                    runPostGenerationArtisanCommand(settings)
                } catch (e: Throwable) {
                    if (exceptionCatcher(e)) {
                        // Exception was handled in [exceptionCatcher]
                        return@runInBackgroundSmartWithProgress
                    }

                    throw e
                }
            }
        )

        // This call sits outside the processData callback, so it does not depend on the write
        // having happened. The safe call skips it when no BladeSettings instance is returned.
        BladeSettings.getInstance(settings.project)?.updateDirectivesInBackground(settings)
    }

    /**
     * Run without showing any UI
     */
    suspend fun runWithoutUI(
        settings: LaravelIdeaSettings,
        exceptionCatcher: (message: String) -> Unit,
    ) {
        // Unlike runSilentlyIfPossible, there is no dialog fallback here: the catcher gets a fixed
        // message and nothing is generated.
        val metaSource = ExtensionPoints.instance.getDatabaseMetaSource(settings) ?: run {
            exceptionCatcher("Can't fetch fields from database.")
            return
        }
        val generationDto = HelperCodeGenerationDto(metaSource.getTablesFetcher(settings.project))

        runWithoutUI(
            settings = settings,
            generationDto = generationDto,
            reporter = EmptyProgressTextReporter(),
            exceptionCatcher = exceptionCatcher,
        )
    }

    /**
     * Run without showing any UI
     */
    suspend fun runWithoutUI(
        settings: LaravelIdeaSettings,
        generationDto: HelperCodeGenerationDto,
        reporter: ProgressTextReporter,
        exceptionCatcher: (message: String) -> Unit,
    ) {
        val generator = HelperCodeGenerator(settings, generationDto)

        // Generate inside a smart read action before writing on the EDT
        val generationResult = smartReadAction(settings.project) {
            // This adapter always returns true, so any generation failure becomes a null result,
            // which the elvis operator below turns into an early return.
            getGenerationResult(generator, reporter) { e ->
                exceptionCatcher(e.message ?: "Unknown error")
                // always handles the caught exception
                true
            }
        } ?: return


        try {
            // The write command is run on the EDT. Failures there, including checkCorrectness, are
            // reported as a message rather than thrown. No report, onComplete or Artisan commands
            // follow on this path.
            withContext(Dispatchers.EDT) {
                runWriteCommand(settings.project, "Generate Helper Code") {
                    // Write to files
                    generator.write(generationResult)

                    // Throw exception here just in case something went wrong
                    HelperDirectory(settings).checkCorrectness()
                }
            }
        } catch (e: Throwable) {
            exceptionCatcher(e.message ?: "Unknown error")
        }
    }


    /**
     * Returns null only when the catcher claims the exception; an unclaimed exception is rethrown
     * unchanged.
     */
    private fun getGenerationResult(
        helperCodeGenerator: HelperCodeGenerator, reporter: ProgressTextReporter, exceptionCatcher: (Throwable) -> Boolean,
    ): HelperCodeGenerator.GenerationResult? {
        return try {
            helperCodeGenerator.generate(reporter)
        } catch (e: Throwable) {
            if (exceptionCatcher(e)) {
                // Exception was handled in [exceptionCatcher]
                return null
            }

            throw e
        }
    }

    private fun runPostGenerationArtisanCommand(settings: LaravelIdeaSettings) {
        val commands = settings.personalSettings().helperCode.postGenerationArtisanCommands
        // An empty list skips creating the runner at all.
        if (commands.isEmpty()) {
            return
        }

        QuietArtisanCommandsRunner(settings.project).run(commands)
    }

    private fun showReadOnlyHelperCodeError(settings: LaravelIdeaSettings) {
        val directory = settings.personalSettings().helperCode.directory

        showNotificationError(
            project = settings.project,
            title = "Helper code generation failed",
            content = "Helper Code directory(${directory}) is read-only.<br>Please make it writable or change it in the settings.",
            actions = listOf(
                NotificationAction("Open Settings") {
                    // Opens the settings page of HelperCodeSettingsForm so that the read-only
                    // directory can be changed.
                    ShowSettingsUtil.getInstance().showSettingsDialog(settings.project, HelperCodeSettingsForm::class.java)
                }
            ),
        )
    }

    override fun toString(): String = "Generate Helper Code(Eloquent, Macro, Facades, etc.)"
}
