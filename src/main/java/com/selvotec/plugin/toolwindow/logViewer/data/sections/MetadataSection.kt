/*
 * Renders an event's key-value context as a "Metadata:" title followed by up to two collapsible
 * groups. Keys starting with "extra." go into an extra-fields group with that prefix stripped, and
 * all other keys go into an additional-context group. Each entry shows its key in the key color
 * and then its value, either inline or, when the value is long or spans lines, as a one-line
 * preview plus a "View..." link that opens the full text in a dialog. groupOf builds each group,
 * renderValue turns values into text, and addMetadataItem with makePreview picks the form.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerTheme
import com.selvotec.plugin.toolwindow.logViewer.ui.TextPreviewDialog
import java.awt.Color
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

class MetadataSection(private val data: Map<String, Any>) : EventSection {

    /**
     * Shorthand for a section that holds a single entry.
     */
    constructor(key: String, value: Any) : this(mapOf(key to value))

    override val type: EventSection.Type = EventSection.Type.METADATA

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {
        if (data.isEmpty()) return emptyList()

        // partition keeps the map's iteration order within each list, so each group lists its
        // entries in the order the map yields them.
        val (extras, additional) = data.toList().partition { (key, _) -> key.startsWith("extra.") }
        val keyColor = LogViewerTheme.EventCard.Detail.metadataKeyColor
        val linkColor = LogViewerTheme.EventCard.Stacktrace.appLinkColor
        val segments = mutableListOf<ContentSegment>()

        segments.add(ContentSegment.TitleText("Metadata:\n", LogViewerTheme.EventCard.Detail.metadataKeyColor))

        if (additional.isNotEmpty()) {
            // The label is pluralized by count: 1 gives "1 additional context", 3 gives "3
            // additional contexts".
            val countLabel = "${additional.size} additional context${if (additional.size != 1) "s" else ""}"
            segments.add(groupOf(keyColor, linkColor, settings, countLabel, additional))
        }

        if (extras.isNotEmpty()) {
            val countLabel = "${extras.size} extra field${if (extras.size != 1) "s" else ""}"
            // Only the leading "extra." is removed, so "extra.user.id" shows as "user.id".
            val extraPairs = extras.map { (key, value) -> key.removePrefix("extra.") to value }
            segments.add(groupOf(keyColor, linkColor, settings, countLabel, extraPairs))
        }

        return segments
    }

    private fun groupOf(
        keyColor: Color,
        linkColor: Color,
        settings: LaravelIdeaSettings,
        groupName: String,
        items: List<Pair<String, Any>>
    ): ContentSegment.CollapsedGroup {
        // Each entry becomes its key segment followed by the value segments that addMetadataItem
        // appends, and all entries are flattened into one list.
        val contents = items.flatMap { (key, value) ->
            listOf(
                ContentSegment.ColoredText(key, keyColor),
            ) + run {
                val valueString = renderValue(value)
                val segments = mutableListOf<ContentSegment>()
                addMetadataItem(linkColor, settings, segments, key, valueString)
                segments
            }
        }
        return ContentSegment.CollapsedGroup(
            groupName,
            contents,
        )
    }

    /**
     * JSON null shows as "(null)" and JSON primitives show their unquoted content, so the JSON
     * string "abc" renders as abc; anything else uses toString.
     */
    private fun renderValue(value: Any?): String = when (value) {
        is JsonNull -> "(null)"
        is JsonPrimitive -> value.content
        else -> value.toString()
    }

    private fun makePreview(content: String): String {
        // Takes the first non-blank line, trimmed, and cuts it to 60 characters; "..." is appended
        // when that line was cut or a later line has text, so a single 100-character line yields
        // its first 60 characters plus "...".
        val firstLine = content.lineSequence().firstOrNull { it.isNotBlank() }?.trim() ?: ""
        val preview = firstLine.take(MAX_PREVIEW_LENGTH)
        val hasMore = preview.length < firstLine.length || content.lineSequence().drop(1).any { it.isNotBlank() }
        return if (hasMore) "$preview..." else preview
    }

    private fun addMetadataItem(
        linkColor: Color,
        settings: LaravelIdeaSettings,
        contents: MutableList<ContentSegment>,
        key: String,
        value: String
    ) {
        // A value takes the preview-and-link form if it holds a newline or is longer than 80
        // characters, so an 80-character single line still shows inline.
        if (value.contains('\n') || value.length > MAX_INLINE_VALUE_LENGTH) {
            contents.add(ContentSegment.PlainText(": ${makePreview(value)} "))
            contents.add(
                ContentSegment.Hyperlink(
                    "View...",
                    ClickableReference.MetadataValueView(key, value),
                    linkColor,
                    null,
                ) { r ->
                    val mv = r as ClickableReference.MetadataValueView
                    // The handler reads the key and value back from the reference it receives,
                    // which is the MetadataValueView built just above, and uses the key for both
                    // the title and the last argument.
                    TextPreviewDialog(
                        settings.project,
                        "Metadata: ${mv.key}",
                        mv.value,
                        "log-metadata-${mv.key}",
                    ).show()
                }
            )
            contents.add(ContentSegment.PlainText("\n"))
        } else {
            contents.add(ContentSegment.PlainText(": $value\n"))
        }
    }

    companion object {
        private const val MAX_INLINE_VALUE_LENGTH = 80
        private const val MAX_PREVIEW_LENGTH = 60
    }
}
