package com.selvotec.plugin.common.threading

import com.intellij.platform.ide.progress.withBackgroundProgress
import kotlinx.coroutines.CoroutineScope

internal class LaravelIdeaBackgroundServiceRunInBackgroundSmartClosure1x1(
    private val service: LaravelIdeaBackgroundService,
    private val progressTitle: String,
    private val process: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.project.withBackgroundProgress(
            progressTitle,
            true,
            LaravelIdeaBackgroundServiceRunInBackgroundSmartClosure1x1x1(service, process)
        )
    }
}
