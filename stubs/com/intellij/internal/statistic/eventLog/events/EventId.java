// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.internal.statistic.eventLog.events;

public class EventId {
    private final String eventId;

    public EventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public void log() {
    }
}
