/*
 * Declares the usage events this plugin reports to the platform's statistics service. Each EventId
 * field is registered on the shared EVENT_GROUP once, when this object is first initialized.
 * getGroup returns that same group to the service. LaravelIdeaTelemetry logs the fields through
 * its guarded methods. To add a counter, register another event here and add a matching telemetry
 * method.
 */
package com.selvotec.plugin.extension.telemetry

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object LaravelIdeaEventsCollector : CounterUsagesCollector() {
    /**
     * The service reads the group from here, and the events are registered on the same group, so
     * both refer to one definition.
     */
    override fun getGroup(): EventLogGroup {
        return EVENT_GROUP
    }

    val logFileOpened: EventId = EVENT_GROUP.registerEvent(
        "tool-window.log_tab.opened",
        "Log Errors tab with local file opened with non-empty log file"
    )

    val logIssueOpened: EventId = EVENT_GROUP.registerEvent(
        "tool-window.log_issue.opened",
        "Log Errors tab issue details opened"
    )

    val sentryKeyInstalled: EventId = EVENT_GROUP.registerEvent(
        "tool-window.sentry.key.installed",
        "Sentry key successfully installed"
    )

    val cloudKeyInstalled: EventId = EVENT_GROUP.registerEvent(
        "tool-window.cloud.key.installed",
        "Laravel Cloud key successfully installed"
    )

    val fixWithAiPressed: EventId = EVENT_GROUP.registerEvent(
        "tool-window.fix_with_ai.pressed",
        "Fix With AI button pressed"
    )

    val databaseAdded: EventId = EVENT_GROUP.registerEvent(
        "database.added",
        "Database added via .env or other application credentials"
    )
}
