/*
 * Describes one log event as the viewer shows it: its time, severity, message and raw text, plus
 * detail sections and a clickable source location that default to empty and null. Each Severity
 * maps to a platform icon, and guessSeverity turns a level name into a Severity.
 */
package com.selvotec.plugin.toolwindow.logViewer.data

import com.intellij.icons.AllIcons
import javax.swing.Icon
import kotlin.time.Instant

interface LogIssueEvent {

    val date: Instant
    val level: Severity
    val message: String
    val sections: List<EventSection>
        get() = emptyList()
    val rawText: String
    val sourceLocation: ClickableReference?
        get() = null

    enum class Severity {
        ERROR, WARNING, INFO, NONE;
        /**
         * NONE shares the information icon with INFO.
         */
        val icon: Icon get() = when (this) {
            ERROR -> AllIcons.General.Error
            WARNING -> AllIcons.General.Warning
            INFO -> AllIcons.General.Information
            NONE -> AllIcons.General.Information
        }
    }

    companion object {

        fun guessSeverity(message: String?): Severity {
            // The level is lowercased first, so "Warning" and "WARNING" both give WARNING; null
            // and any unlisted name, such as "notice", fall to ERROR.
            return when (message?.lowercase()) {
                "debug", "info" -> Severity.INFO
                "warning" -> Severity.WARNING
                "error", "critical", "fatal" -> Severity.ERROR
                else -> Severity.ERROR
            }
        }
    }
}
