// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventId;

public final class EventLogGroup {
    private final String id;
    private final int version;

    public EventLogGroup(String id, int version, String recorder, String description) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Description dropped; unlike the platform, the event holds no group.
     */
    public EventId registerEvent(String eventId, String description) {
        return new EventId(eventId);
    }
}
