/*
 * Builds the "Logged at" line for an event: a link to the file and line, then the class and
 * function that logged it when they are known, in the stack-trace theme colors. getContentSegments
 * assembles the line in order and calls colorizeNamespace to split a backslash-separated class
 * name, so each separator gets its own color.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerTheme
import com.selvotec.plugin.toolwindow.logViewer.ui.ProjectFileOpener
import java.awt.Color

class EventCallSiteSection(
    private val file: String,
    private val line: Int,
    private val callClass: String?,
    private val callType: String?,
    private val function: String?,
) : EventSection {

    override val type: EventSection.Type = EventSection.Type.CALL_SITE

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        val fileOpener = ProjectFileOpener(settings)
        val linkColor = LogViewerTheme.EventCard.Stacktrace.appLinkColor
        val lineColor = LogViewerTheme.EventCard.Stacktrace.appLineColor
        val separatorColor = LogViewerTheme.EventCard.Stacktrace.separatorColor.first

        val segments = mutableListOf<ContentSegment>()

        segments.add(ContentSegment.PlainText("Logged at "))
        segments.add(fileOpener.createHyperlink(file, line, linkColor))

        // With neither a class nor a function there is nothing more to add, so the line ends right
        // after the link and, unlike the full form, gets no trailing newline.
        if (callClass.isNullOrBlank() && function.isNullOrBlank()) {
            return segments
        }

        segments.add(ContentSegment.ColoredText(" in ", lineColor))

        if (!callClass.isNullOrBlank()) {
            segments.addAll(colorizeNamespace(callClass, lineColor, separatorColor))
            if (!function.isNullOrBlank()) {
                // The separator is added only when a function follows the class; any callType
                // other than "->" or "::", null included, is shown as "::".
                segments.add(ContentSegment.ColoredText(callType?.takeIf { it == "->" || it == "::" } ?: "::", separatorColor))
            }
        }

        if (!function.isNullOrBlank()) {
            segments.add(ContentSegment.ColoredText(function, lineColor))
        }

        segments.add(ContentSegment.PlainText("\n"))
        return segments
    }

    /**
     * For "\App\Models\User" the leading backslash is stripped and the result is App, \, Models,
     * \, User: every part except the last is followed by a separator segment.
     */
    private fun colorizeNamespace(namespace: String, baseColor: Color, separatorColor: Color): List<ContentSegment> {
        val stripped = namespace.trimStart('\\')
        return stripped.split('\\').map { ContentSegment.ColoredText(it, baseColor) }
            .flatMapIndexed { idx, part ->
                if (idx == stripped.split('\\').size - 1) listOf(part)
                else listOf(part, ContentSegment.ColoredText("\\", separatorColor))
            }
    }
}
