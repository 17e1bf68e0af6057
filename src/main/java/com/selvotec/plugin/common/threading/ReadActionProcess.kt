/*
 * Runs a plain callback inside a suspending platform read action when invoked; the passed
 * coroutine scope is unused.
 */
package com.selvotec.plugin.common.threading

import com.intellij.openapi.application.readAction
import kotlinx.coroutines.CoroutineScope

internal class ReadActionProcess(
    private val process: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        readAction {
            process()
        }
    }
}
