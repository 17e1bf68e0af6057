package com.selvotec.plugin.common.threading

import kotlinx.coroutines.CoroutineScope

internal class LaravelIdeaBackgroundServiceRunSmartAndThenUiClosure1x1(
    private val processData: suspend (Any?) -> Unit,
    private val result: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        processData(result)
    }
}
