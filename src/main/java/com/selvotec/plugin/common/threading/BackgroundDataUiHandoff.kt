package com.selvotec.plugin.common.threading

import com.intellij.openapi.application.EDT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * processInUI runs only after getData returns. An exception from getData propagates, and
 * processInUI is then skipped.
 */
internal class BackgroundDataUiHandoff<T>(
    private val processInUI: (T) -> Unit,
    private val getData: () -> T,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.EDT) {
            // Data is computed off the UI thread, then handed back to the EDT
            val result = withContext(Dispatchers.Default) {
                getData()
            }

            processInUI(result)
        }
    }
}
