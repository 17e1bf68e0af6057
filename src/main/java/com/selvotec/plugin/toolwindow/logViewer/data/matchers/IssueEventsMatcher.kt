/*
 * A yes/no test over single log events; NONE rejects every event and ALL accepts every event.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.matchers

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent

interface IssueEventsMatcher {

    fun matches(event: LogIssueEvent): Boolean

    companion object {

        val NONE = object : IssueEventsMatcher {
            override fun matches(event: LogIssueEvent) = false
        }

        val ALL = object : IssueEventsMatcher {
            override fun matches(event: LogIssueEvent) = true
        }
    }
}
