/*
 * Gives callers one no-argument method per telemetry event. Each method passes the matching
 * EventId from LaravelIdeaEventsCollector to logSecured. logSecured logs the event only when an
 * application instance exists.
 */
package com.selvotec.plugin.extension.telemetry

import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.openapi.application.ApplicationManager

object LaravelIdeaTelemetry {
    fun logFileOpened() {
        logSecured(LaravelIdeaEventsCollector.logFileOpened)
    }

    fun sentryKeyInstalled() {
        logSecured(LaravelIdeaEventsCollector.sentryKeyInstalled)
    }

    fun cloudKeyInstalled() {
        logSecured(LaravelIdeaEventsCollector.cloudKeyInstalled)
    }

    fun databaseAdded() {
        logSecured(LaravelIdeaEventsCollector.databaseAdded)
    }

    fun logIssueOpened() {
        logSecured(LaravelIdeaEventsCollector.logIssueOpened)
    }

    fun fixWithAiPressed() {
        logSecured(LaravelIdeaEventsCollector.fixWithAiPressed)
    }

    /**
     * When there is no application, every public method here returns without doing anything and
     * never reaches eventId.log().
     */
    private fun logSecured(eventId: EventId) {
        // We are not in IntelliJ IDEA platform, ignore any telemetry
        if (ApplicationManager.getApplication() == null) {
            return
        }
        eventId.log()
    }
}
