/*
 * Renders the exception header of an event: a title, a link for the exception class, an optional
 * error code in muted color and, when both are known, a link to the file and line, ending with a
 * newline. The class link and the file link both come from ProjectFileOpener and use the same link
 * color.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerTheme
import com.selvotec.plugin.toolwindow.logViewer.ui.ProjectFileOpener

class ExceptionSection(
    val className: String?,
    val code: String?,
    val message: String,
    val file: String?,
    val line: Int?,
) : EventSection {

    override val type: EventSection.Type = EventSection.Type.EXCEPTION

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        // Without a class name the section contributes no segments at all, whatever the other
        // fields hold.
        if (className == null) return emptyList()
        val fileOpener = ProjectFileOpener(settings)
        val segments = mutableListOf<ContentSegment>()

        segments.add(ContentSegment.TitleText("Exception: "))
        segments.add(fileOpener.createExceptionClassHyperlink(className, LogViewerTheme.EventCard.Stacktrace.appLinkColor))
        if (code != null) {
            segments.add(ContentSegment.ColoredText(" (code $code)", LogViewerTheme.muteTextColor))
        }
        // File and line are linked only as a pair; if either one is null, neither is shown.
        if (line != null && file != null) {
            segments.add(ContentSegment.PlainText(" in "))
            segments.add(fileOpener.createHyperlink(file, line, LogViewerTheme.EventCard.Stacktrace.appLinkColor))
        }
        segments.add(ContentSegment.PlainText("\n"))

        return segments
    }
}
