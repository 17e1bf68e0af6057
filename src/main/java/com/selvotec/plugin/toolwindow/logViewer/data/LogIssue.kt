/*
 * A grouped log issue whose count and latest event both come from getEvents with the same matcher;
 * the first event counts as latest, so list order matters.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import javax.swing.Icon
import kotlin.time.Instant

interface LogIssue {
    val name: String
    val icon: Icon?
    fun getCount(matcher: IssueEventsMatcher): Int = getEvents(matcher).size
    val priority: Long get() = 0L
    fun getEvents(matcher: IssueEventsMatcher): List<LogIssueEvent>
    fun getLatestEvent(matcher: IssueEventsMatcher): LogIssueEvent? = getEvents(matcher).firstOrNull()
    fun firstSeen(): Instant? = null
    fun lastSeen(): Instant? = null
}
