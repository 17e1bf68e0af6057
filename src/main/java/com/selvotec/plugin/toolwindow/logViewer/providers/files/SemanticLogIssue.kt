/*
 * Groups a list of log events under one key and presents them as a LogIssue with an error icon.
 * Events are filtered by a matcher and returned newest first, while priority, firstSeen and
 * lastSeen are all derived from event dates.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.icons.AllIcons
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import kotlin.time.Instant
import javax.swing.Icon

internal class SemanticLogIssue(
    private val key: String,
    private val allEvents: List<LogIssueEvent>,
) : LogIssue {

    override val name: String get() = key
    override val icon: Icon get() = AllIcons.General.Error

    /**
     * Ranks by the epoch seconds of the newest event across all events, ignoring any matcher; an
     * issue with no events gets 0.
     */
    override val priority: Long
        get() = latestEvent()?.date?.epochSeconds ?: 0

    /**
     * The list is filtered first and then sorted, so it holds only matching events, newest date
     * first.
     */
    override fun getEvents(matcher: IssueEventsMatcher) =
        allEvents.filter { matcher.matches(it) }.sortedByDescending { it.date }

    override fun getCount(matcher: IssueEventsMatcher): Int = super.getCount(matcher)

    override fun getLatestEvent(matcher: IssueEventsMatcher): LogIssueEvent? = super.getLatestEvent(matcher)

    private fun latestEvent(): LogIssueEvent? = allEvents.maxByOrNull { it.date }
    /**
     * minOf and maxOf throw on an empty list, so firstSeen and lastSeen need at least one event.
     */
    override fun firstSeen(): Instant = getEvents(IssueEventsMatcher.ALL).minOf { it.date }
    override fun lastSeen(): Instant = getEvents(IssueEventsMatcher.ALL).maxOf { it.date }
}
