/*
 * A yes/no test over whole LogIssue groups, with ALL accepting every group.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.matchers

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue

interface LogIssuesMatcher {

    fun matches(group: LogIssue): Boolean

    companion object {

        val ALL = object : LogIssuesMatcher {
            override fun matches(group: LogIssue) = true
        }
    }
}
