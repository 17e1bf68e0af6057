/*
 * Splits a line-based log, read from a virtual file or from a string, into entries that each start
 * with a bracketed date and time followed by an environment, a dot, a severity and a colon. Lines
 * without such a header are added to the entry above them. parse buffers lines, flushes the
 * buffered entry into a Segment whenever a new header line appears, and keeps only the newest
 * maxEvents segments. It then maps them, oldest first, through the subclass's buildEvent, passing
 * the severity mapped to LogIssueEvent.Severity and a one-based line number.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaZoneId
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.time.LocalDateTime
import java.util.Locale
import kotlin.time.Instant
import kotlin.time.toKotlinInstant

abstract class MonologLineLogParser : LogFormatParser {
    /**
     * body is everything after the header match, including continuation lines, each ending in a
     * newline.
     */
    protected abstract fun buildEvent(
        date: Instant,
        environment: String,
        level: LogIssueEvent.Severity,
        body: String,
        sourceFile: String?,
        sourceLine: Int,
    ): LogFileEvent

    /**
     * The path is reported as sourceFile, and use closes the stream after parsing.
     */
    override fun getEvents(file: VirtualFile, maxEvents: Int, appTimeZone: TimeZone): List<LogFileEvent> {
        return file.inputStream.bufferedReader().use { reader ->
            parse(reader, file.path, maxEvents, appTimeZone)
        }
    }

    /**
     * Parses the text as UTF-8 with no event limit and no source file.
     */
    override fun getEvents(text: String, appTimeZone: TimeZone): List<LogFileEvent> =
        ByteArrayInputStream(text.toByteArray(Charsets.UTF_8)).bufferedReader().use { reader ->
            parse(reader, sourceFile = null, maxEvents = Int.MAX_VALUE, appTimeZone)
        }

    private fun parse(
        reader: BufferedReader,
        sourceFile: String?,
        maxEvents: Int,
        appTimeZone: TimeZone,
    ): List<LogFileEvent> {
        val entries = ArrayDeque<Segment>()
        val buffer = StringBuilder()
        // Zero-based index of the buffered entry's header line; lines before the first header are
        // buffered under index 0.
        var bufferStartLine = 0
        var lineIdx = 0

        fun flush() {
            if (buffer.isEmpty()) return
            toSegment(buffer.toString(), bufferStartLine, appTimeZone)?.let {
                entries.addLast(it)
                // keep only the most recent maxEvents entries
                if (entries.size > maxEvents) entries.removeFirst()
            }
            buffer.clear()
        }

        reader.forEachLine { line ->
            if (entryStartRegex.containsMatchIn(line)) {
                flush()
                bufferStartLine = lineIdx
            }
            buffer.append(line).append('\n')
            lineIdx++
        }
        // The last entry has no following header to trigger its flush.
        flush()

        return entries.map { seg ->
            buildEvent(
                date = seg.date,
                environment = seg.environment,
                level = severityToLevel(seg.severity),
                body = seg.text,
                sourceFile = sourceFile,
                sourceLine = seg.startLine + 1,
            )
        }
    }

    protected fun containsEntryLine(sample: String): Boolean = sample.lineSequence().any { entryStartRegex.containsMatchIn(it) }

    private fun toSegment(text: String, startLine: Int, appTimeZone: TimeZone): Segment? {
        // The regex has no MULTILINE flag, so ^ only matches at the start of text; buffered text
        // that does not begin with a header, such as lines before the first entry, yields null and
        // is discarded.
        val match = entryStartRegex.find(text) ?: return null
        val (tsDate, tsTime, environment, severity) = match.destructured

        // The local date and time are read in appTimeZone; if parsing fails, the entry is kept
        // with Instant.DISTANT_PAST.
        val date = runCatching {
            val localDateTime =
                LocalDateTime.parse("${tsDate}T$tsTime")
            localDateTime.atZone(appTimeZone.toJavaZoneId())
                .toInstant()
                .toKotlinInstant()
        }.getOrDefault(Instant.DISTANT_PAST)

        // The trailing \s+ in the header is greedy, so leading spaces are dropped, and if the
        // header line has no message, the newline and the next line's indentation are dropped too.
        val body = text.substring(match.range.last + 1)

        return Segment(
            date = date,
            environment = environment,
            severity = severity,
            text = body,
            startLine = startLine,
        )
    }

    private fun severityToLevel(severity: String): LogIssueEvent.Severity {
        return when (severity.uppercase(Locale.ROOT)) {
            "DEBUG", "INFO", "NOTICE" -> LogIssueEvent.Severity.INFO
            "WARNING" -> LogIssueEvent.Severity.WARNING
            "ERROR", "CRITICAL", "ALERT", "EMERGENCY", "FATAL" -> LogIssueEvent.Severity.ERROR
            else -> LogIssueEvent.Severity.NONE
        }
    }

    private data class Segment(
        val date: Instant,
        val environment: String,
        val severity: String,
        val text: String,
        val startLine: Int,
    )

    companion object {
        /**
         * \S+ backtracks to the last dot before the severity, so "app.prod.ERROR: x" gives
         * environment "app.prod" and severity "ERROR".
         */
        private val entryStartRegex = Regex(
            pattern = """^\[(\d{4}-\d{2}-\d{2})\s+(\d{2}:\d{2}:\d{2})]\s+(\S+)\.(DEBUG|INFO|NOTICE|WARNING|ERROR|CRITICAL|ALERT|EMERGENCY|FATAL):\s+""",
            option = RegexOption.IGNORE_CASE,
        )
    }
}
