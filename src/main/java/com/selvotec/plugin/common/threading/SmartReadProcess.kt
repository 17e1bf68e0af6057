/*
 * Runs process inside a smart read action for the service's project, waiting until indexing ends.
 * The scope argument is ignored.
 */
package com.selvotec.plugin.common.threading

import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.CoroutineScope

internal class SmartReadProcess(
    private val service: LaravelIdeaBackgroundService,
    private val process: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        smartReadAction(service.project, process)
    }
}
