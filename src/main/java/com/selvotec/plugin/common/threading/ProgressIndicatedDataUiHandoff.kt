/*
 * Provides a suspend callable whose scope argument is unused: it enters the EDT, suspends it while
 * getData runs on the default dispatcher under a titled project progress, then passes the result
 * to processData back on the EDT.
 */
package com.selvotec.plugin.common.threading

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the data in the background with a progress indicator, then hands it to processData on the EDT.
internal class ProgressIndicatedDataUiHandoff<T>(
    private val processData: suspend (T) -> Unit,
    private val project: Project,
    private val title: String,
    private val getData: () -> T
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.EDT) {
            // Suspends rather than blocks the EDT, so the UI stays responsive while data loads.
            val result = withContext(Dispatchers.Default) {
                withBackgroundProgress(project, title) {
                    getData()
                }
            }
            // Runs on the EDT after loading and before processData receives the result.
            checkProcessCancelled()
            processData(result)
        }
    }
}
