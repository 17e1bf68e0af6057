package com.selvotec.plugin.toolwindow.processes.runner

/**
 * Counts processed and failed jobs in queue worker output. An incomplete trailing line is kept
 * in the buffer, capped at MAX_BUFFERED_CHARS.
 */
object QueueWorkerOutputParser : CommandOutputParser {
    /**
     * Only complete lines are counted. For "a DONE\nb FA" this returns processed 1 and leaves "b
     * FA" in the buffer.
     */
    override fun onChunk(text: String, buffer: StringBuilder): CommandOutputParser.ChangedStats {
        buffer.append(text)

        var processedDelta = 0
        var failedDelta = 0

        var lineStart = 0
        var newLine = buffer.indexOf("\n")

        while (newLine >= 0) {
            val line = buffer.substring(lineStart, newLine).trim()

            when {
                // A line that matches both checks counts only as failed.
                isFailedLine(line) -> failedDelta++
                isProcessedLine(line) -> processedDelta++
            }

            lineStart = newLine + 1
            newLine = buffer.indexOf("\n", lineStart)
        }

        if (lineStart > 0) {
            buffer.delete(0, lineStart)
        }

        // Keep only the last MAX_BUFFERED_CHARS of the carried-over partial line.
        if (buffer.length > MAX_BUFFERED_CHARS) {
            buffer.delete(0, buffer.length - MAX_BUFFERED_CHARS)
        }

        return CommandOutputParser.ChangedStats(processedDelta, failedDelta)
    }

    private fun isProcessedLine(line: String): Boolean = DONE.containsMatchIn(line) || line.contains("Processed:")

    private fun isFailedLine(line: String): Boolean = FAIL.containsMatchIn(line) || line.contains("Failed:")

    /**
     * The marker must be the last word of the trimmed line. "x DONE" matches, "UNDONE" does not.
     */
    private val DONE = Regex("\\bDONE$")
    private val FAIL = Regex("\\bFAIL$")

    private const val MAX_BUFFERED_CHARS = 8 * 1024
}
