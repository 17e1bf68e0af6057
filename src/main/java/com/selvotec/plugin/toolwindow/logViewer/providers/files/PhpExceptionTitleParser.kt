/*
 * Matches a trimmed PHP exception title against two shapes and returns an ExceptionSection with
 * the class name, message, file and line. It returns null when neither shape matches the whole
 * title.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection

object PhpExceptionTitleParser {
    fun parse(titleLine: String): ExceptionSection? {
        val trimmed = titleLine.trim()
        for (pattern in patterns) {
            // Patterns are tried in order, and the first full match wins.
            val match = pattern.matchEntire(trimmed) ?: continue
            val (className, message, file, line) = match.destructured
            return ExceptionSection(
                className = className,
                code = null,
                message = message.trim(),
                file = file,
                line = line.toIntOrNull(),
            )
        }
        return null
    }

    /**
     * One shape is the quoted exception 'Class' with message '...' form; the other is the optional
     * Uncaught, then a backslash-qualified class and a colon. With DOT_MATCHES_ALL the message may
     * span lines, and the greedy message takes the last " in file:line" as the location.
     */
    private val patterns = listOf(
        Regex(
            pattern = """^exception\s+'([^']+)'\s+with\s+message\s+'(.*)'\s+in\s+(\S+):(\d+)\s*$""",
            option = RegexOption.DOT_MATCHES_ALL,
        ),
        Regex(
            pattern = """^(?:Uncaught\s+)?([\w\\]+):\s+(.*)\s+in\s+(\S+):(\d+)\s*$""",
            option = RegexOption.DOT_MATCHES_ALL,
        ),
    )
}
