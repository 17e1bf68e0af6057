/*
 * Presents one fetched Sentry issue as a LogIssue. Its name, count, icon and seen times come
 * straight from the issue DTO, while its events are fetched through the client only when first
 * asked for. The latest event and the full event list are each cached in their own field, and the
 * caches are never cleared. Each call then filters the cached events with the given matcher.
 * Timestamps that fail to parse give null or zero instead of an error.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.intellij.icons.AllIcons
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import javax.swing.Icon
import kotlin.time.Instant

internal class SentryIssue(
    private val dto: SentryIssueDto,
    private val client: SentryApiClient,
) : LogIssue {
    override val name: String
        get() = dto.title

    /**
     * The matcher is not used here: the count is the issue's total from the DTO.
     */
    override fun getCount(matcher: IssueEventsMatcher): Int {
        return dto.count.toInt()
    }

    override val icon: Icon
        get() = when (dto.level.lowercase()) {
            "error", "fatal", "critical" -> AllIcons.General.Error
            "warning" -> AllIcons.General.Warning
            else -> AllIcons.General.Information
        }

    /**
     * Priority is the last-seen time in epoch seconds, so an unparsable time gives priority 0.
     */
    override val priority: Long
        get() = runCatching { Instant.parse(dto.lastSeen).epochSeconds }.getOrElse { 0 }

    private var cachedEvents: List<SentryIssueEvent>? = null

    private var cachedLatestEvent: SentryIssueEvent? = null

    /**
     * If the cached event fails the matcher, this returns null without fetching again.
     */
    override fun getLatestEvent(matcher: IssueEventsMatcher): LogIssueEvent? {
        cachedLatestEvent?.let {
            return it.takeIf(matcher::matches)
        }

        val latest = SentryIssueEvent(client.fetchLatestEvent(dto.id), dto.permalink)
        cachedLatestEvent = latest

        return latest.takeIf(matcher::matches)
    }

    override fun getEvents(matcher: IssueEventsMatcher): List<LogIssueEvent> {
        // Only the unfiltered list is cached, so a different matcher is applied again without a
        // new fetch; results come newest first.
        val events = cachedEvents ?: loadEvents()

        return events
            .filter(matcher::matches)
            .sortedByDescending(SentryIssueEvent::date)
    }

    override fun firstSeen(): Instant? {
        return runCatching { Instant.parse(dto.firstSeen) }
            .getOrNull()
    }

    override fun lastSeen(): Instant? {
        return runCatching { Instant.parse(dto.lastSeen) }
            .getOrNull()
    }

    private fun loadEvents(): List<SentryIssueEvent> {
        return client.fetchEvents(dto.id)
            .map { SentryIssueEvent(it, dto.permalink) }
            .also { cachedEvents = it }
    }
}
