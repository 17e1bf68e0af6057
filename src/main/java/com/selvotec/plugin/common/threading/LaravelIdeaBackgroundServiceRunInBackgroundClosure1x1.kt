package com.selvotec.plugin.common.threading

import kotlinx.coroutines.CoroutineScope

internal class LaravelIdeaBackgroundServiceRunInBackgroundClosure1x1(
    private val process: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        process()
    }
}
