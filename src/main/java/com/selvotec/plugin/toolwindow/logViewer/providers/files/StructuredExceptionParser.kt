/*
 * Reads a JSON exception object from log metadata and turns it into sections. Each exception
 * yields an ExceptionSection with class, code, message, file and line, plus a StacktraceSection
 * built from its trace array. Each nested previous exception repeats this after a title. Reading
 * is lenient: several key names are tried, JSON nulls count as missing, and file paths may carry a
 * trailing :line.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.StacktraceSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.TitleTextSection
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object StructuredExceptionParser {
    /**
     * An object counts as an exception if it has a non-null primitive under class, exception or
     * type, or a trace array.
     */
    fun looksLikeException(entry: JsonObject): Boolean =
        string(entry, "class", "exception", "type") != null || entry["trace"] is JsonArray

    /**
     * Only the metadata key exception is looked at; a value that is not an object, or not
     * exception-like, gives null.
     */
    fun structuredException(metadata: Map<String, JsonElement>): JsonObject? =
        (metadata["exception"] as? JsonObject)?.takeIf(::looksLikeException)

    fun parse(entry: JsonObject): List<EventSection> {
        val sections = mutableListOf<EventSection>()
        append(entry, sections, isPrevious = false)
        return sections
    }

    /**
     * Recursion follows the previous chain, so sections run from the logged exception down to its
     * deepest cause.
     */
    private fun append(item: JsonObject, sections: MutableList<EventSection>, isPrevious: Boolean) {
        if (isPrevious) sections.add(TitleTextSection("Caused by previous exception:\n"))
        val className = string(item, "class", "exception", "type")
        val code = string(item, "code")
        val message = string(item, "message", "value").orEmpty()
        val (file, line) = fileAndLine(item)
        sections.add(ExceptionSection(className, code, message, file, line))

        val calls = traceCalls(item)
        if (calls.isNotEmpty())
            sections.add(StacktraceSection(listOf(StacktraceSection.Stack(className, message, calls))))

        (item["previous"] as? JsonObject)?.let { previous -> append(previous, sections, isPrevious = true) }
    }

    private fun traceCalls(item: JsonObject): List<StacktraceSection.Call> {
        val trace = item["trace"] as? JsonArray ?: return emptyList()
        // Object frames need a file and keep their function; string frames are split as file:line.
        // Frames without a file, JSON nulls and nested arrays are dropped.
        return trace.mapNotNull { element ->
            when (element) {
                is JsonObject -> {
                    val (file, line) = fileAndLine(element)
                    file?.let { StacktraceSection.Call(it, line?.toString(), string(element, "function")) }
                }
                is JsonPrimitive -> element.takeUnless { it is JsonNull }
                    ?.content?.toCall()
                else -> null
            }
        }
    }

    private fun String.toCall(): StacktraceSection.Call? {
        val (file, line) = splitFileLine(this)
        return file?.let { StacktraceSection.Call(it, line?.toString(), null) }
    }

    /**
     * An explicit line key, given as a number or a numeric string, wins. Otherwise the line is
     * parsed from the file, so "app/User.php:42" gives ("app/User.php", 42). With no file, only
     * the explicit line is returned.
     */
    private fun fileAndLine(item: JsonObject): Pair<String?, Int?> {
        val explicitLine = (item["line"] as? JsonPrimitive)?.content?.toIntOrNull()
        val file = string(item, "file") ?: return null to explicitLine
        return if (explicitLine != null) file to explicitLine else {
            val (parsedFile, parsedLine) = splitFileLine(file)
            (parsedFile ?: file) to parsedLine
        }
    }

    private fun splitFileLine(value: String): Pair<String?, Int?> {
        val idx = value.lastIndexOf(':')
        // A colon at index 0 or 1, such as in "C:\app\a.php", leaves the value whole, while
        // "C:\app\a.php:10" splits into the path and 10.
        if (idx <= 1) return value to null
        val line = value.substring(idx + 1).toIntOrNull() ?: return value to null
        return value.substring(0, idx) to line
    }

    /**
     * Uses the first key whose value is a non-null primitive and returns its content, so numbers
     * and booleans come back as text.
     */
    private fun string(item: JsonObject, vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key -> (item[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content }
}
