package com.selvotec.plugin.toolwindow.logViewer.providers.files

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Separates a log line into free text followed by one or two trailing JSON objects.
 */
object LogJsonSplitter {
    data class SplitResult(
        val message: String,
        val exception: String,
        val metadata: Map<String, JsonElement>,
    )

    /**
     * Returns null unless the trimmed text ends with "}" and some "{" starts a JSON object that
     * parses through to the end.
     */
    fun split(text: String): SplitResult? {
        val trimmed = text.trim()
        if (!trimmed.endsWith("}")) return null

        // Find the earliest valid JSON object that extends to the end of the text
        val lastJsonRegion = findEarliestValidJsonToEnd(trimmed) ?: return null
        /**
         * Trimmed at the end so a second JSON object directly before the last one is detected by
         * its closing brace.
         */
        val prefixText = trimmed.substring(0, lastJsonRegion.startIndex).trimEnd()

        // Try to find message JSON region before the last JSON
        val messageJsonRegion = if (prefixText.endsWith("}")) {
            findEarliestValidJsonToEnd(prefixText)
        } else {
            null
        }

        /**
         * With two objects, the earlier one supplies the exception and the later one only supplies
         * metadata.
         */
        return if (messageJsonRegion != null) {
            // Two JSON objects case
            val message = prefixText.substring(0, messageJsonRegion.startIndex).trim()

            // The last JSON region is the metadata
            val metadata = lastJsonRegion.json.unknown.mapKeys { (key, _) -> "extra.$key" }
            val messageException = messageJsonRegion.json.exception

            // Merge metadata from both JSON objects: the prefixed extras take precedence
            val messageMeta = messageJsonRegion.json.unknown
            // Keys from the right side win on conflict, but the "extra." prefix means a clash only
            // happens when the earlier object already has such a key.
            val merged = messageMeta + metadata
            SplitResult(message, messageException, merged)
        } else {
            // Only one JSON object case
            val message = trimmed.substring(0, lastJsonRegion.startIndex).trim()
            SplitResult(message, lastJsonRegion.json.exception, lastJsonRegion.json.unknown)
        }
    }

    private data class JsonMatch(val startIndex: Int, val json: LogJsonException)

    /**
     * The earliest brace gives the longest candidate, so braces inside the JSON's own strings or
     * nested objects are not mistaken for its start.
     */
    private fun findEarliestValidJsonToEnd(text: String): JsonMatch? {
        var startBraceIndex = text.indexOf('{')

        while (startBraceIndex != -1) {
            val substring = text.substring(startBraceIndex)

            // Try to parse from this opening brace to the end
            val json = parseJson(substring)

            if (json != null) {
                return JsonMatch(startBraceIndex, json)
            }

            // This opening brace doesn't result in valid JSON to the end, try the next one
            startBraceIndex = text.indexOf('{', startIndex = startBraceIndex + 1)
        }

        return null
    }

    private fun parseJson(text: String): LogJsonException? {
        return try {
            val jsonWithNewlines = escapeNewlinesInJsonStrings(text.trim())
            json.decodeFromString(deserializer, jsonWithNewlines)
        } catch (e: SerializationException) {
            null
        }
    }

    /**
     * Escapes newline and carriage return characters that appear within JSON string literals,
     * converting them to `\n` and `\r` escape sequences for valid JSON parsing.
     */
    private fun escapeNewlinesInJsonStrings(input: String): String {
        val result = StringBuilder()
        var inString = false
        var isEscaped = false

        for (ch in input) {
            when (ch) {
                '"' if !isEscaped -> inString = !inString
                '\\' -> isEscaped = !isEscaped
                '\n' if inString -> {
                    result.append("\\n")
                    // The continue skips the else branch, so the escape flag has to be cleared
                    // here as well.
                    isEscaped = false
                    continue
                }

                '\r' if inString -> {
                    result.append("\\r")
                    isEscaped = false
                    continue
                }
                else -> isEscaped = false
            }
            result.append(ch)
        }

        return result.toString()
    }

    private val json = Json {
        ignoreUnknownKeys = false
        isLenient = true
        coerceInputValues = true
    }

    private val deserializer = ExceptionJsonSerializer()

    @Serializable
    data class LogJsonException(
        val exception: String,
        @Transient val unknown: Map<String, JsonElement> = emptyMap(),
    )
}
