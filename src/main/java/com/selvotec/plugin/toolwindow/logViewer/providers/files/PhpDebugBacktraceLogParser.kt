/*
 * Recognises Monolog-style entries that carry a PHP "Stack trace:" block. It turns each entry into
 * a LogFileEvent whose sections come from PhpDebugBacktraceSectionBuilder.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import kotlin.time.Instant

object PhpDebugBacktraceLogParser : MonologLineLogParser() {
    /**
     * Both the entry header and a line starting with "Stack trace:" must appear somewhere in the
     * sample.
     */
    override fun matches(sample: String): Boolean =
        containsEntryLine(sample) && stackTraceHeaderRegex.containsMatchIn(sample)

    override fun buildEvent(
        date: Instant,
        environment: String,
        level: LogIssueEvent.Severity,
        body: String,
        sourceFile: String?,
        sourceLine: Int,
    ): LogFileEvent {
        val split = LogJsonSplitter.split(body)
        // If the body splits, only its message part is parsed as PHP text and the metadata goes to
        // the sections; otherwise the whole body is used with no metadata.
        val phpBlock = split?.message ?: body
        val metadata = split?.metadata ?: emptyMap()
        val sections = PhpDebugBacktraceSectionBuilder.build(phpBlock, metadata)
        // The title is the first exception message, else the first trimmed line, else empty.
        val title = sections.filterIsInstance<ExceptionSection>().firstOrNull()?.message
            ?: phpBlock.lineSequence().firstOrNull()?.trim().orEmpty()
        return LogFileEvent(title, date, phpBlock, level, sections, sourceFile, sourceLine, environment)
    }

    private val stackTraceHeaderRegex = Regex("""(?m)^Stack trace:""")
}
