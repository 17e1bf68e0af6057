// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import host.HostFrame;
import host.HostNotifications;

import java.util.ArrayList;
import java.util.List;

/** notify() writes the notification to the standard output and, once the project's window is open, shows it there until it expires. */
public class Notification {
    private final String groupId;
    private final String content;
    private final NotificationType type;
    private final List<AnAction> actions = new ArrayList<>();
    private String subtitle;
    private boolean expired;

    public Notification(String groupId, String content, NotificationType type) {
        this.groupId = groupId;
        this.content = content;
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getContent() {
        return content;
    }

    public NotificationType getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Notification setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public Notification addAction(AnAction action) {
        actions.add(action);
        return this;
    }

    public List<AnAction> getActions() {
        return actions;
    }

    /**
     * The project argument is ignored; the platform shows the notification in that project's
     * frame.
     */
    public void notify(Project project) {
        System.out.println("notification [" + groupId + "] " + type + ": " + (subtitle == null ? "" : subtitle + ": ") + content);
        HostNotifications notifications = HostFrame.notifications();
        if (notifications != null) notifications.show(this);
    }

    public void expire() {
        expired = true;
        HostNotifications notifications = HostFrame.notifications();
        if (notifications != null) notifications.hide(this);
    }

    public boolean isExpired() {
        return expired;
    }
}
