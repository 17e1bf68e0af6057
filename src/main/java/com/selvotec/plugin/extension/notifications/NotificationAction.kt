/*
 * Wraps a callback as a notification button; after the callback runs, it expires the notification
 * that showNotification attached, if any.
 */
package com.selvotec.plugin.extension.notifications

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.NlsActions

class NotificationAction(@NlsActions.ActionText name: String, private val action: () -> Unit) : AnAction(name) {
    var notification: Notification? = null

    override fun actionPerformed(e: AnActionEvent) {
        action()

        notification?.expire()
    }
}
