/*
 * Splits a log event's metadata map into an optional call-site section and a metadata section,
 * appending them to the caller's section list. Call-site fields are read preferring
 * "extra."-prefixed keys, and once a call site is built every plain and prefixed call-site key is
 * dropped from what remains.
 */
package com.selvotec.plugin.toolwindow.logViewer.providers.files

import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.EventCallSiteSection
import com.selvotec.plugin.toolwindow.logViewer.data.sections.MetadataSection
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

object LogMetadataSections {
    /**
     * Each name appears both bare and prefixed, e.g. "line" gives "line" and "extra.line", so
     * either variant is filtered out.
     */
    private val callSiteKeys = setOf("file", "line", "class", "callType", "function")
        .flatMap { listOf(it, "extra.$it") }
        .toSet()

    fun appendCallSiteAndMetadata(sections: MutableList<EventSection>, metadata: Map<String, JsonElement>) {
        val (callSite, remaining) = extractCallSite(metadata)
        callSite?.let { sections.add(it) }
        // Only non-empty leftovers produce a section, so a map holding just call-site keys adds
        // one section.
        if (remaining.isNotEmpty()) sections.add(MetadataSection(remaining))
    }

    private fun extractCallSite(metadata: Map<String, JsonElement>): Pair<EventCallSiteSection?, Map<String, JsonElement>> {
        val file = getMetadataValue(metadata, "file")?.content
        val line = getMetadataValue(metadata, "line")?.intOrNull

        // Without a non-blank file and an integer line no call site is built, and the metadata
        // returns untouched, call-site keys included.
        if (file.isNullOrBlank() || line == null) {
            return null to metadata
        }

        val callClass = getMetadataValue(metadata, "class")?.content
        val callType = getMetadataValue(metadata, "callType")?.content
        val function = getMetadataValue(metadata, "function")?.content

        val callSite = EventCallSiteSection(
            file,
            line,
            callClass,
            callType,
            function,
        )

        val remainingMetadata = metadata.filterKeys { it !in callSiteKeys }
        return callSite to remainingMetadata
    }

    // Prefers the "extra."-prefixed key over the plain one
    private fun getMetadataValue(metadata: Map<String, JsonElement>, key: String): JsonPrimitive? {
        // Objects and arrays fail the cast and count as absent.
        return (metadata["extra.$key"] ?: metadata[key]) as? JsonPrimitive
    }
}
