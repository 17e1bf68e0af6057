/*
 * Adapts one Sentry event DTO to the log viewer's LogIssueEvent, turning its loosely typed JSON
 * entries into display sections and plain text. Exception entries become an ExceptionSection, plus
 * a StacktraceSection when frames exist. Message entries become a PlainTextSection, and user geo
 * and contexts become metadata. rawText reads the same exception values again, as one text block.
 * Every property is rebuilt from dto on each read, and all JSON access goes through the helpers at
 * the bottom, which give null for missing or mistyped fields.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.sentry

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.selvotec.plugin.toolwindow.logViewer.data.sections.ExceptionSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.MetadataSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.PlainTextSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.StacktraceSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.TitleTextSection
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

class SentryIssueEvent(
    private val dto: SentryEventDto,
    private val issuePermalink: String? = null,
) : LogIssueEvent {
    override val message: String
        get() = dto.title

    @OptIn(ExperimentalTime::class)
    override val date: Instant
        get() = runCatching {
            Instant.parse(dto.dateCreated)
        }.getOrElse {
            Instant.fromEpochMilliseconds(0)
        }

    override val level get() = LogIssueEvent.guessSeverity(dto.level)

    /**
     * Builds the event URL under the issue permalink, for example permalink .../issues/7/ with id
     * abc gives .../issues/7/events/abc/. Trimming the trailing slash prevents a double slash, and
     * a null or blank permalink gives no reference.
     */
    override val sourceLocation: ClickableReference?
        get() = issuePermalink
            ?.takeIf { it.isNotBlank() }
            ?.let { ClickableReference.Url(it.trimEnd('/') + "/events/${dto.id}/") }

    override val sections: List<EventSection>
        get() = buildList {
            // Entries keep their DTO order, and types other than exception and message are
            // ignored.
            dto.entries.forEach { entry ->
                when (entry.type) {
                    "exception" -> parseExceptionEntry(entry)?.let(::addAll)
                    "message" -> parseMessageEntry(entry)?.let(::add)
                }
            }
            dto.user?.geo?.let {
                add(MetadataSection("Geo", "${it.countryCode}: ${it.region}, ${it.city}"))
            }
            // Contexts are added only when they are a JSON object, and any other JSON kind is
            // skipped.
            asObjectOrNull(dto.contexts)?.let { contexts ->
                add(MetadataSection(contexts.asMap()))
            }
        }

    /**
     * Entries with no object data or no values array, such as message entries, return null and are
     * dropped.
     */
    override val rawText: String
        get() = dto.entries.mapNotNull(::getStackTracesAsString).joinToString("\n")

    private fun parseExceptionEntry(entry: SentryEntryDto): List<EventSection>? {
        val data = asObjectOrNull(entry.data) ?: return null
        // Reversing puts the last listed value first, so each later value in the loop is shown as
        // the cause of the one before it.
        val values = getArrayProperty(data, "values")?.reversed() ?: return null
        val sections = mutableListOf<EventSection>()
        values.forEach { item ->
            val obj = asObjectOrNull(item) ?: return@forEach
            val typeString = getStringProperty(obj, "type")
            val valueString = getStringProperty(obj, "value")
            val stacktrace = getObjectProperty(obj, "stacktrace")
            val frames = getFrames(stacktrace?.let { getArrayProperty(it, "frames") })
            // getFrames has already reversed the frames, so this is the last frame listed, and it
            // supplies the file and line in the exception header.
            val call = frames.firstOrNull()

            // Every exception after the first one is the cause of the one before it
            if (sections.isNotEmpty()) {
                sections.add(TitleTextSection("Caused by previous exception:\n"))
            }
            // A missing value becomes an empty message, and a non-numeric line number becomes
            // null.
            sections.add(ExceptionSection(typeString, "0", valueString ?: "", call?.fileName, call?.lineNo?.toIntOrNull()))
            // An exception without frames gets only its header.
            if (frames.isNotEmpty()) {
                sections.add(StacktraceSection(listOf(StacktraceSection.Stack(typeString, valueString, frames))))
            }
        }
        return sections
    }

    /**
     * Each exception becomes a "type: value" line followed by one line per frame, and a missing
     * type or value prints as null. For example, two exceptions with one frame each give four
     * lines.
     */
    private fun getStackTracesAsString(entry: SentryEntryDto): String? {
        return asObjectOrNull(entry.data)?.let { data ->
            getArrayProperty(data, "values")?.reversed()?.mapNotNull { item ->
                val obj = asObjectOrNull(item) ?: return@mapNotNull null
                val typeString = getStringProperty(obj, "type")
                val valueString = getStringProperty(obj, "value")
                val stacktrace = getObjectProperty(obj, "stacktrace")
                val frames = getFrames(stacktrace?.let { getArrayProperty(it, "frames") })

                val stackString = buildString {
                    append("$typeString: $valueString")
                    for (call in frames) {
                        append('\n')
                        append(call.asString)
                    }
                }

                return@mapNotNull stackString
            }?.joinToString("\n")
        }
    }

    /**
     * Non-object frames are dropped, filename falls back to module, and a null array gives an
     * empty list.
     */
    private fun getFrames(frames: JsonArray?): List<StacktraceSection.Call> =
        frames?.mapNotNull {
            val callObj = asObjectOrNull(it)
                ?: return@mapNotNull null
            val file = getStringProperty(callObj, "filename")
                ?: getStringProperty(callObj, "module")
            val lineNumber = getStringProperty(callObj, "lineNo")
            val method = getStringProperty(callObj, "function")
            StacktraceSection.Call(file, lineNumber, method)
        }?.reversed() ?: emptyList()

    /**
     * formatted takes priority over message. Non-object data, both keys missing, or blank text
     * gives no section.
     */
    private fun parseMessageEntry(entry: SentryEntryDto): PlainTextSection? {
        return asObjectOrNull(entry.data)?.let { data ->
            val text = getStringProperty(data, "formatted")
                ?: getStringProperty(data, "message")
                ?: return null

            if (text.isNotBlank()) {
                PlainTextSection(text)
            } else {
                null
            }
        }
    }

    /**
     * A missing key, JSON null or another JSON kind yields null rather than a cast error. Numeric
     * primitives come back as text, for example 42 becomes "42".
     */
    private fun asObjectOrNull(element: JsonElement?): JsonObject? =
        element as? JsonObject

    private fun getObjectProperty(obj: JsonObject, name: String): JsonObject? {
        return obj[name] as? JsonObject
    }

    private fun getArrayProperty(obj: JsonObject, name: String): JsonArray? {
        return obj[name] as? JsonArray
    }

    private fun getStringProperty(obj: JsonObject, name: String): String? {
        return (obj[name] as? JsonPrimitive)?.asString
    }
}
