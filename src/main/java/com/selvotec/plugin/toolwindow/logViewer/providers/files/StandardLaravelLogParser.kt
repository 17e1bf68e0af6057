/*
 * Turns the body of one Monolog-style Laravel entry into a LogFileEvent. The body is split into a
 * message, exception text and JSON metadata. LogJsonSplitter is tried first, with a first-line
 * split as the fallback. StandardLogSectionBuilder then builds the sections from the exception
 * text and metadata. A sample is accepted when containsEntryLine finds an entry line in it.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import kotlin.time.Instant
import kotlinx.serialization.json.JsonElement

object StandardLaravelLogParser : MonologLineLogParser() {
    override fun matches(sample: String): Boolean = containsEntryLine(sample)

    override fun buildEvent(
        date: Instant,
        environment: String,
        level: LogIssueEvent.Severity,
        body: String,
        sourceFile: String?,
        sourceLine: Int,
    ): LogFileEvent {
        val split = LogJsonSplitter.split(body)
        // When LogJsonSplitter returns null, the body is plain text: the trimmed first line is the
        // message, the other lines are the exception text, and the metadata is empty.
        val (message, exception, metadata) = split?.let { Triple(it.message, it.exception, it.metadata) }
            ?: textRowSplit(body).let { (line, exc) -> Triple(line, exc, emptyMap<String, JsonElement>()) }
        // With no exception text, the event text falls back to the structured exception object in
        // metadata, rendered as a string, or to empty.
        val rawText = exception.ifEmpty {
            StructuredExceptionParser.structuredException(metadata)?.toString().orEmpty()
        }
        return LogFileEvent(
            message = message,
            date = date,
            text = rawText,
            level = level,
            sections = StandardLogSectionBuilder.build(exception, metadata),
            sourceFile = sourceFile,
            sourceLine = sourceLine,
            environment = environment,
        )
    }

    /**
     * For "Error\n#0 a.php" this gives ("Error", "#0 a.php"); a one-line body gives an empty
     * second part.
     */
    private fun textRowSplit(text: String): Pair<String, String> {
        val head = text.lines().firstOrNull()?.trim().orEmpty()
        return head to text.lines().drop(1).joinToString("\n")
    }
}
