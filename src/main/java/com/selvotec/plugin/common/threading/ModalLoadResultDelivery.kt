/*
 * Holds an already loaded result and passes it to a suspend consumer when the task is invoked.
 */
package com.selvotec.plugin.common.threading

import kotlinx.coroutines.CoroutineScope

internal class ModalLoadResultDelivery<T>(
    private val processData: suspend (T) -> Unit,
    private val result: T,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        processData(result)
    }
}
