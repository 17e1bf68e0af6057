/*
 * Shows IDE notifications through the notification group registered as "Laravel Idea", at info,
 * error or warning level, with the caller's buttons attached. The three public level helpers all
 * funnel into one private builder. A fourth helper adds a "Don't Show Anymore" button backed by
 * LaravelNotifications, and it shows nothing once that key has been switched off.
 */
package com.selvotec.plugin.extension.notifications

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

fun showNotificationInfo(project: Project, title: String, content: String, actions: List<NotificationAction> = emptyList()) {
    showNotification(project, title, content, actions, NotificationType.INFORMATION)
}

fun showNotificationError(project: Project, title: String, content: String, actions: List<NotificationAction> = emptyList()) {
    showNotification(project, title, content, actions, NotificationType.ERROR)
}

fun showNotificationWarning(project: Project, title: String, content: String, actions: List<NotificationAction> = emptyList()) {
    showNotification(project, title, content, actions, NotificationType.WARNING)
}

private fun showNotification(project: Project, title: String, content: String, actions: List<NotificationAction>  = emptyList(), type: NotificationType) {
    // If no group is registered under this id, the call returns and nothing is shown, with no
    // error.
    val notificationGroup = NotificationGroupManager.getInstance().getNotificationGroup("Laravel Idea") ?: return

    // The title goes into the subtitle and the content becomes the body.
    val notification = notificationGroup.createNotification(content, type).setSubtitle(title)

    // Each action gets a back reference before notify, so that clicking it can expire this exact
    // notification.
    actions.forEach { action ->
        action.notification = notification
        notification.addAction(action)
    }

    notification.notify(project)
}

fun showNotificationWithDontShowAnymore(project: Project, notificationKey: String, title: String, content: String, actions: List<NotificationAction>  = emptyList()) {
    // Unknown keys count as enabled, so a key shows until the user silences it.
    if (!LaravelNotifications.shouldShowNotification(notificationKey)) {
        return
    }

    showNotificationInfo(
        project,
        title,
        content,
        actions + NotificationAction("Don't Show Anymore") {
            LaravelNotifications.setDontShowNotification(notificationKey)
        }
    )
}
