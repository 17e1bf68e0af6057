/*
 * Shows an error notification for the service's project, built from the exception's title and user
 * message; invoking it with a coroutine scope does nothing else.
 */
package com.selvotec.plugin.common.threading

import com.selvotec.plugin.extension.notifications.showNotificationError
import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage
import kotlinx.coroutines.CoroutineScope

internal class SmartReadErrorNotification(
    private val service: LaravelIdeaBackgroundService,
    private val e: ExceptionWithTitleAndUserMessage
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        showNotificationError(service.project, e.title, e.userMessage)
    }
}
