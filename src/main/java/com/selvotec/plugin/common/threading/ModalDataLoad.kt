/*
 * Runs the data producer inside a smart read action for the service's project and returns its
 * result, so the caller waits until indexing allows the read.
 */
package com.selvotec.plugin.common.threading

import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.CoroutineScope

internal class ModalDataLoad<T>(
    private val service: LaravelIdeaBackgroundService,
    private val getData: () -> T,
) : suspend (CoroutineScope) -> T {
    override suspend fun invoke(scope: CoroutineScope): T =
        smartReadAction(service.project, getData)
}
