/*
 * Repeats a suspend update as a coroutine body, calling checkProcessCancelled before each pass and
 * waiting for period after it.
 */
package com.selvotec.plugin.common.threading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.time.Duration

internal class PeriodicUpdateLoop(
    private val update: suspend () -> Unit,
    private val period: Duration,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The loop has no exit condition, so only an exception ends it.
        while (true) {
            checkProcessCancelled()
            update()
            delay(period)
        }
    }
}
