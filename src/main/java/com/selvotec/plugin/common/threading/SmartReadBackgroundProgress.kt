/*
 * Runs the process in the service's project under a background progress indicator titled
 * progressTitle, handing the work to SmartReadProcess.
 */
package com.selvotec.plugin.common.threading

import com.intellij.platform.ide.progress.withBackgroundProgress
import kotlinx.coroutines.CoroutineScope

internal class SmartReadBackgroundProgress(
    private val service: LaravelIdeaBackgroundService,
    private val progressTitle: String,
    private val process: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The true argument lets the user cancel the progress.
        service.project.withBackgroundProgress(
            progressTitle,
            true,
            SmartReadProcess(service, process)
        )
    }
}
