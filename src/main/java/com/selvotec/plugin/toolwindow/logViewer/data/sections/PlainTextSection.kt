/*
 * Turns a free-text log section into display segments, replacing absolute file references of the
 * form path:line with hyperlinks into the project. URL spans are found first so that paths inside
 * URLs stay plain. The remaining references are then walked in order, with plain text emitted
 * between them.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerTheme
import com.selvotec.plugin.toolwindow.logViewer.ui.ProjectFileOpener

class PlainTextSection(private val text: String): EventSection {
    override val type: EventSection.Type = EventSection.Type.TEXT

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        val projectFileOpener = ProjectFileOpener(settings)
        val segments = mutableListOf<ContentSegment>()

        // Collect URL ranges to exclude from file reference matching
        val urlRanges = urlText.findAll(text).map { it.range }.toList()

        // Find file references that aren't inside URLs
        val matches = fileReferenceText.findAll(text).filter { match ->
            urlRanges.none { urlRange -> match.range.first in urlRange }
        }.toList()

        // With no usable references, the whole text is returned as a single plain segment.
        if (matches.isEmpty()) {
            // no matches, return plain text
            return listOf(ContentSegment.PlainText(text))
        }

        // Index of the first character not yet emitted; findAll yields non-overlapping matches in
        // ascending order, so each gap substring is valid.
        var textPositionIndex = 0
        for (match in matches) {
            // Add plain text before match
            if (match.range.first > textPositionIndex) {
                segments.add(ContentSegment.PlainText(text.substring(textPositionIndex, match.range.first)))
            }

            // Add the hyperlink for the file reference
            val (file, line) = match.destructured
            // For "see /app/User.php:42", group 1 is "/app/User.php" and group 2 is "42", linked
            // with the app link color.
            segments.add(projectFileOpener.createHyperlink(file, line.toInt(), LogViewerTheme.EventCard.Stacktrace.appLinkColor))

            textPositionIndex = match.range.last + 1
        }

        // Add remaining text after last match
        if (textPositionIndex < text.length) {
            segments.add(ContentSegment.PlainText(text.substring(textPositionIndex, text.length)))
        }
        return segments
    }

    companion object {
        /**
         * Matches a drive-letter path like C:/x/y.php or a path starting with /, without
         * whitespace, colons, quotes or angle brackets, followed by :digits.
         */
        private val fileReferenceText = "([A-Za-z]:/[^\\s:\"'<>]+|/[^\\s:\"'<>]+):(\\d+)".toRegex()
        private val urlText = "\\b[a-z][a-z0-9+.\\-]*://\\S+".toRegex(RegexOption.IGNORE_CASE)
    }
}
