/*
 * Wraps the dialog's button refresh as a suspend function. It ignores the coroutine scope it is
 * given.
 */
package com.selvotec.plugin.integrations.terminal.ui

import kotlinx.coroutines.CoroutineScope

internal class DialogButtonsUpdater(
    private val dialog: RunConsoleCommandDialog
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        dialog.updateButtons()
    }
}
