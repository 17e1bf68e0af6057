/*
 * Splits a PHP error block at the first "Stack trace:" line into a title part and a frame part.
 * The title becomes an exception section when PhpExceptionTitleParser accepts it, and plain text
 * otherwise. The frames become a stacktrace section, and call-site and metadata sections are added
 * last.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.PlainTextSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.StacktraceSection
import kotlinx.serialization.json.JsonElement

object PhpDebugBacktraceSectionBuilder {
    fun build(phpBlock: String, metadata: Map<String, JsonElement>): List<EventSection> {
        val sections = mutableListOf<EventSection>()

        val stackTraceHeader = STACK_TRACE_HEADER
        val titleLine = phpBlock.substringBefore(stackTraceHeader).trim()
        // Without a header, stackBlock is empty and the whole block is treated as the title.
        val stackBlock = phpBlock.substringAfter(stackTraceHeader, "")

        PhpExceptionTitleParser.parse(titleLine)?.let { sections += it }
            ?: run { if (titleLine.isNotEmpty()) sections += PlainTextSection(titleLine) }

        if (stackBlock.isNotBlank()) {
            val frames = FileStacktraceParser.parse(stackBlock)
            // If no frames are found, no stacktrace section is added.
            if (frames.isNotEmpty()) sections += StacktraceSection(frames)
        }

        LogMetadataSections.appendCallSiteAndMetadata(sections, metadata)
        return sections
    }

    /**
     * The leading newline means the header counts only when it starts a line after the first one.
     */
    private const val STACK_TRACE_HEADER = "\nStack trace:"
}
