/*
 * Splits stacktrace text into stacks. A "Type: message" header line starts a new stack, and each
 * line holding "path(line):" adds a call to the current stack. Each line is tried as a frame first
 * and as a header only if it does not start with "#".
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.sections.StacktraceSection

object FileStacktraceParser {
    /**
     * Takes a drive-letter or absolute path with no whitespace or colons, then "(digits):". For
     * example, "#0 /app/A.php(12): A->run()" gives file "/app/A.php" and line "12".
     */
    private val frameRegex = Regex("""([A-Za-z]:/[^\s:]+|/[^\s:]+)\((\d+)\):""")
    private val headerRegex = Regex("""^(\S+): (.+)""")

    fun parse(text: String): List<StacktraceSection.Stack> {
        val stacks = mutableListOf<StacktraceSection.Stack>()
        var currentTypeText: String? = null
        var currentTypeValue: String? = null
        val currentCalls = mutableListOf<StacktraceSection.Call>()

        fun flushStack() {
            // Stacks with no header and no calls are dropped, so blank text yields an empty list.
            // Calls seen before any header form a stack whose type fields are null.
            if (currentCalls.isNotEmpty() || currentTypeText != null) {
                stacks.add(
                    StacktraceSection.Stack(
                        typeText = currentTypeText,
                        typeValue = currentTypeValue,
                        calls = currentCalls.toList(),
                    ),
                )
                currentCalls.clear()
                currentTypeText = null
                currentTypeValue = null
            }
        }

        for (line in text.lineSequence()) {
            val frameMatch = frameRegex.find(line)
            if (frameMatch != null) {
                val fileName = frameMatch.groupValues[1]
                val lineNo = frameMatch.groupValues[2]
                // The function is the trimmed text after the match's colon; blank text becomes
                // null.
                val functionName = line.substring(frameMatch.range.last + 1).trim().ifEmpty { null }
                currentCalls.add(
                    StacktraceSection.Call(
                        fileName = fileName,
                        lineNo = lineNo,
                        function = functionName,
                    ),
                )
                continue
            }

            // A "#" line that is not a frame, such as "#1 {main}", is ignored and never read as a
            // header.
            if (!line.startsWith("#")) {
                val headerMatch = headerRegex.find(line)
                if (headerMatch != null) {
                    flushStack()
                    currentTypeText = headerMatch.groupValues[1]
                    currentTypeValue = headerMatch.groupValues[2]
                }
            }
        }

        // Emits the stack still open at the end of the text.
        flushStack()
        return stacks
    }
}
