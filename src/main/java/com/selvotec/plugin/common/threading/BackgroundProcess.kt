/*
 * Wraps a non-suspending lambda as a coroutine task that runs it directly in the caller's context.
 */
package com.selvotec.plugin.common.threading

import kotlinx.coroutines.CoroutineScope

internal class BackgroundProcess(
    private val process: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        process()
    }
}
