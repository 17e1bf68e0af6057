/*
 * Suspends for the given period, then runs the update; if the coroutine is cancelled during the
 * delay, the update is skipped.
 */
package com.selvotec.plugin.common.threading

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedUpdate(
    private val period: Duration,
    private val update: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(period)

        update()
    }
}
