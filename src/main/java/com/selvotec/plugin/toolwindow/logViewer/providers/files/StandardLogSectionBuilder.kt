/*
 * Scans exception text line by line with two pieces of state, the current section type and whether
 * a stacktrace is open. Lines collect in a buffer that is emitted as one section whenever the type
 * changes. After the text come any sections parsed from a structured exception in metadata, then
 * the call-site and metadata sections.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.PlainTextSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.StacktraceSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.TitleTextSection
import kotlinx.serialization.json.JsonElement

/**
 * Builds sections for Standard Laravel Log format:
 * `[stacktrace]` blocks, `#<id> ... {main}` parsed by FileStacktraceParser.
 */
internal object StandardLogSectionBuilder {
    /**
     * Includes the trailing space, so a line must start with exactly this text to count as a
     * chained exception.
     */
    private const val previousExceptionPrefix = "[previous exception] "

    fun build(text: String, metadata: Map<String, JsonElement>): List<EventSection> {
        val sections = mutableListOf<EventSection>()
        val currentLines = mutableListOf<String>()
        var currentType = EventSection.Type.TEXT
        var inStacktrace = false

        // Emits the buffer as one section of the current type. Bodies that are empty after
        // trailing whitespace is trimmed are skipped, and the buffer is cleared in every case.
        fun flush() {
            val body = currentLines.joinToString("\n").trimEnd()
            if (body.isNotEmpty()) {
                createSection(currentType, body)?.let(sections::add)
            }
            currentLines.clear()
        }

        // Inside a stacktrace only a blank line ends it; any other line, even one that looks like
        // an exception title, is buffered as a frame.
        for (line in text.lineSequence()) {
            when {
                // The marker line itself is never buffered, so the frame parser sees only the
                // lines after it.
                !inStacktrace && isStacktraceMarker(line) -> {
                    flush()
                    currentType = EventSection.Type.STACKTRACE
                    inStacktrace = true
                }
                !inStacktrace && line.startsWith(previousExceptionPrefix) -> {
                    // A chained exception gets a title; the rest of the line becomes
                    // an exception title section or stays buffered as plain text.
                    sections.add(TitleTextSection("Caused by previous exception: "))
                    flush()
                    val withoutPrefix = line.removePrefix(previousExceptionPrefix)
                    if (ExceptionTitleSectionParser.isExceptionTitle(withoutPrefix)) {
                        currentType = EventSection.Type.EXCEPTION
                        currentLines.add(withoutPrefix)
                        flush()
                        currentType = EventSection.Type.TEXT
                    } else {
                        currentLines.add(withoutPrefix)
                    }
                }
                // Pending text is flushed first, then the title becomes its own single-line
                // EXCEPTION section and the type reverts to TEXT.
                !inStacktrace && ExceptionTitleSectionParser.isExceptionTitle(line) -> {
                    flush()
                    currentType = EventSection.Type.EXCEPTION
                    currentLines.add(line)
                    flush()
                    currentType = EventSection.Type.TEXT
                }
                // For example, "[stacktrace]", "#0 a.php(3): f()", "#1 {main}" and then "" yield
                // one StacktraceSection built from the two frame lines.
                inStacktrace && line.isBlank() -> {
                    flush()
                    currentType = EventSection.Type.TEXT
                    inStacktrace = false
                }
                else -> currentLines.add(line)
            }
        }
        // Emits whatever is left, so a stacktrace with no closing blank line still becomes a
        // section.
        flush()
        val structured = StructuredExceptionParser.structuredException(metadata)
        structured?.let { sections.addAll(StructuredExceptionParser.parse(it)) }
        // The exception key is hidden from the shown metadata only when it was turned into
        // sections above, so it does not appear twice.
        val displayMetadata = if (structured != null) metadata - "exception" else metadata
        LogMetadataSections.appendCallSiteAndMetadata(sections, displayMetadata)
        return sections
    }

    private fun createSection(type: EventSection.Type, content: String): EventSection? = when (type) {
        EventSection.Type.TEXT -> PlainTextSection(content)
        EventSection.Type.STACKTRACE -> StacktraceSection(FileStacktraceParser.parse(content))
        EventSection.Type.EXCEPTION -> ExceptionTitleSectionParser.parse(content)
        // Metadata / CallSite are emitted directly, never assembled from raw lines.
        EventSection.Type.METADATA, EventSection.Type.CALL_SITE -> null
    }

    private fun isStacktraceMarker(line: String): Boolean =
        line.startsWith("[stacktrace]")
}
