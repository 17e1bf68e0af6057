/*
 * Collects data inside a smart read action while reporting raw progress, then passes that data to
 * processData on the EDT. Both callbacks receive the same CoroutineProgressTextReporter, which is
 * built from the raw reporter.
 */
package com.selvotec.plugin.common.threading

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.platform.util.progress.reportRawProgress
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReportedSmartReadUiHandoff<Data>(
    private val service: LaravelIdeaBackgroundService,
    private val getData: (CoroutineProgressTextReporter) -> Data,
    private val processData: (Data, CoroutineProgressTextReporter) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        reportRawProgress { rawProcessReporter ->
            val reporter = CoroutineProgressTextReporter(rawProcessReporter)

            // Data is collected in a smart read action; errors are shown to the user instead of processing
            val result = try {
                // smartReadAction waits until indexing finishes before it runs getData. Exception
                // types other than ExceptionWithTitleAndUserMessage propagate out of invoke.
                smartReadAction(service.project) { getData(reporter) }
            } catch (e: ExceptionWithTitleAndUserMessage) {
                withContext(Dispatchers.EDT) { showNotificationError(service.project, e.title, e.userMessage) }

                // This returns only from the progress lambda, so invoke completes normally without
                // rethrowing the exception.
                return@reportRawProgress
            }

            // processData starts on the EDT only after the read action has completed.
            withContext(Dispatchers.EDT) { processData(result, reporter) }
        }
    }
}
