package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection

/**
 * Detects and parses Laravel exception title strings from log parts.
 *
 * Laravel exception titles have the format:
 * `[object] (Error(code: 0): message at path:line)`
 */
object ExceptionTitleSectionParser {

    private val exceptionRegex = Regex(
        """^\[object]\s+\(([^()]+)\(code:\s*(\w+)\):\s*(.*?)\s+at\s+(.+):(\d+)\)"""
    )

    /**
     * Returns true if the given text is a Laravel exception title.
     */
    fun isExceptionTitle(text: String): Boolean = exceptionRegex.matches(text)

    /**
     * Parses a Laravel exception title string.
     * Returns null if the text does not match the exception title format.
     */
    fun parse(text: String): ExceptionSection? {
        // A line number too large for Int becomes 0.
        val match = exceptionRegex.matchEntire(text) ?: return null
        return ExceptionSection(
            className = match.groupValues[1],
            code = match.groupValues[2],
            message = match.groupValues[3],
            file = match.groupValues[4],
            line = match.groupValues[5].toIntOrNull() ?: 0
        )
    }
}
