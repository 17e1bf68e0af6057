// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.notification;

public final class NotificationGroup {
    private final String displayId;

    public NotificationGroup(String displayId) {
        this.displayId = displayId;
    }

    public Notification createNotification(String content, NotificationType type) {
        return new Notification(displayId, content, type);
    }
}
