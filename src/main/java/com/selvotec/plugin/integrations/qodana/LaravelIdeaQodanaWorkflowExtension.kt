/*
 * After Qodana applies its configuration, runs the plugin's helper code generation for the project
 * unless its settings are disabled. It prepares the project settings, returns early when disabled,
 * logs a progress line, then runs generation without UI. Generation gets a migrations-based
 * fetcher, progress text is discarded, and each caught exception goes to Qodana's error reporter.
 */
package com.selvotec.plugin.integrations.qodana

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.selvotec.plugin.common.threading.EmptyProgressTextReporter
import com.selvotec.plugin.eloquent.database.migrations.DatabaseFromMigrations
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGeneration
import com.selvotec.plugin.helperCodeGeneration.HelperCodeGenerationDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.qodana.staticAnalysis.inspections.config.QodanaConfig
import org.jetbrains.qodana.staticAnalysis.workflow.QodanaWorkflowExtension
import org.jetbrains.qodana.util.QodanaMessageReporter

class LaravelIdeaQodanaWorkflowExtension : QodanaWorkflowExtension {
    override suspend fun afterConfiguration(config: QodanaConfig, project: Project) {
        val settings = LaravelIdeaSettings.getInstance(project)
        settings.afterProjectOpen(false)

        if(settings.disabled()) return

        // Verbosity level 3 is passed so Qodana can filter this line by its own verbosity setting.
        QodanaMessageReporter.DEFAULT.reportMessage(
            verbosityLevel = 3,
            text = "Laravel Idea: Helper Code Generation"
        )

        // withContext suspends until generation finishes on the EDT, so afterConfiguration returns
        // only after it completes.
        withContext(Dispatchers.EDT) {
            HelperCodeGeneration().runWithoutUI(
                settings = settings,
                generationDto = HelperCodeGenerationDto(
                    fetcher = DatabaseFromMigrations(settings),
                ),
                reporter = EmptyProgressTextReporter(),
                exceptionCatcher = {
                    QodanaMessageReporter.DEFAULT.reportError(it)
                }
            )
        }
    }
}
