/*
 * Renders a parsed stack trace as display segments, turning each frame into a file hyperlink plus
 * a colored function name. Frames whose file path contains /vendor/ are buffered. Depending on the
 * project's log viewer settings, they are emitted inline or folded into one collapsed group per
 * consecutive run. Runs never span stacks, because the buffer is flushed at each stack boundary,
 * before each non-vendor frame and at the end. Color choice is passed into each Call as callbacks,
 * so Call decides only layout.
 */
package com.selvotec.plugin.toolwindow.logViewer.data.sections

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.EventSection
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerTheme
import com.selvotec.plugin.toolwindow.logViewer.ui.ProjectFileOpener
import java.awt.Color

class StacktraceSection(private val stacks: List<Stack>): EventSection {
    override val type: EventSection.Type = EventSection.Type.STACKTRACE

    override fun getContentSegments(settings: LaravelIdeaSettings): List<ContentSegment> {

        val config = LogViewerSettings.getInstance(settings.project).state.general

        val segments = mutableListOf<ContentSegment>()
        // Holds the segments of the current run of consecutive vendor frames; vendorCount counts
        // frames, not segments, since each frame yields several segments.
        val vendorBuffer = mutableListOf<ContentSegment>()
        var vendorCount = 0

        fun flushVendorBuffer() {
            if (vendorBuffer.isEmpty()) return

            when {
                !config.collapseVendor -> {
                    // Collapsing disabled: show all vendor lines directly
                    segments.addAll(vendorBuffer)
                }
                // With collapsing on and single-line collapse off, a run of one frame stays inline
                // while a run of three becomes "3 vendor frames".
                !config.collapseSingleVendorLine && vendorCount == 1 -> {
                    // Collapsing enabled, but single line collapse disabled: show single vendor line
                    segments.addAll(vendorBuffer)
                }
                else -> {
                    // Collapse vendor lines into a single collapsed group
                    val label = "$vendorCount vendor frame${if (vendorCount == 1) "" else "s"}"
                    // toList copies the buffer, which is needed because the buffer is cleared
                    // right after.
                    segments.add(ContentSegment.CollapsedGroup(label, vendorBuffer.toList()))
                }
            }

            vendorBuffer.clear()
            vendorCount = 0
        }

        stacks.forEach { stack ->
            flushVendorBuffer()

            stack.calls.forEach { call ->
                val callSegments = call.getSegments(settings, ::getLineColor, ::getLinkColor)
                val filename = call.fileName

                // Frames with a null file name count as application frames and end any vendor run.
                if (filename != null && filename.contains("/vendor/")) {
                    vendorCount++
                    vendorBuffer.addAll(callSegments)
                } else {
                    flushVendorBuffer()
                    segments.addAll(callSegments)
                }
            }
        }

        // Final flush at the end
        flushVendorBuffer()

        return segments
    }

    class Stack(val typeText: String?, val typeValue: String?, val calls: List<Call>)

    class Call(val fileName: String?, val lineNo: String?, val function: String?) {
        val asString: String
            get() = "${fileName}:${lineNo} $function"

        /**
         * Emits a hyperlink only when both the file name and a numeric line number exist, then "
         * in " and the function when present, and always a trailing newline.
         */
        fun getSegments(
            settings: LaravelIdeaSettings,
            callColorGetter: (fileName: String) -> Color,
            linkColorGetter: (fileName: String) -> Color
        ): List<ContentSegment> {
            val projectFileOpener = ProjectFileOpener(settings)
            val segments = mutableListOf<ContentSegment>()

            // file:line reference
            lineNo?.toIntOrNull()?.let { cleanLine ->
                if (this.fileName != null) {
                    segments.add(projectFileOpener.createHyperlink(this.fileName, cleanLine, linkColorGetter(this.fileName)))
                }
            }

            // function call
            function?.let {
                // A null file name falls back to an empty string, which the section's color
                // getters treat as an application file.
                val color = callColorGetter(this.fileName ?: "")
                segments.add(ContentSegment.ColoredText(" in ", color))
                segments.addAll(callFunctionToSegments(it, color))
            }

            // line break
            segments.add(ContentSegment.PlainText("\n"))

            return segments
        }

        /**
         * For "App\Http\UserController->show($id)", the text before '(' splits into
         * "App\Http\UserController" and "show", rendering App, \, Http, \, UserController, ::,
         * show; either separator is shown as ::. Text starting with '(' has no match and is shown
         * whole.
         */
        private fun callFunctionToSegments(function: String, baseColor: Color): List<ContentSegment> {
            // Stage 1: Extract the part before the arguments
            val beforeArguments = functionBeforeArgumentsRegex.find(function)?.value
                ?: return listOf(ContentSegment.ColoredText(function, baseColor))

            // Stage 2: Split on :: and ->
            val parts = functionPrefixSeparatorRegex.split(beforeArguments, limit = 2)

            return when (parts.size) {
                2 -> {
                    // Has a namespace/separator prefix
                    val (namespace, functionName) = parts
                    val classSegments = colorizeNamespace(namespace, baseColor, separatorColor)
                    classSegments + listOf(
                        ContentSegment.ColoredText("::", separatorColor),
                        ContentSegment.ColoredText(functionName, baseColor)
                    )
                }
                // Without a separator, the full original string, arguments included, becomes one
                // segment.
                1 -> {
                    // No class prefix: just color the function name
                    listOf(ContentSegment.ColoredText(function, baseColor))
                }
                else -> {
                    // Unexpected pattern
                    listOf(ContentSegment.ColoredText(function, baseColor))
                }
            }
        }

        // Helper to colorize namespace pieces and slashes
        private fun colorizeNamespace(
            namespace: String,
            baseColor: Color,
            slashColor: Color
        ): List<ContentSegment> {
            // Empty pieces are kept, so a namespace like "A\\B" yields an empty segment between
            // two separators.
            val clean = namespace.trimStart('\\') // remove leading backslashes
            return clean.split('\\').map { ContentSegment.ColoredText(it, baseColor) }
                .insertBetweenEach(ContentSegment.ColoredText("\\", slashColor))
        }

        // Extension to insert separator between each element
        fun List<ContentSegment>.insertBetweenEach(separator: ContentSegment): List<ContentSegment> {
            // For [a, b, c] the result is [a, sep, b, sep, c]; an empty list stays empty.
            val result = mutableListOf<ContentSegment>()
            this.forEachIndexed { index, item ->
                if (index == this.lastIndex) result.add(item) else {
                    result.add(item)
                    result.add(separator)
                }
            }
            return result
        }
    }

    companion object {
        /**
         * Captures everything from the start up to the first '(' and fails when the string starts
         * with '(' or is empty.
         */
        val functionBeforeArgumentsRegex = "^[^(]+".toRegex()
        /**
         * Used with limit 2, so only the first :: or -> separates class from method.
         */
        val functionPrefixSeparatorRegex = "::|->".toRegex()
        /**
         * Takes the first component of the theme's separator color value.
         */
        val separatorColor = LogViewerTheme.EventCard.Stacktrace.separatorColor.first
    }

    /**
     * Passed as the line color callback; vendor paths get the vendor color, all others the app
     * color.
     */
    private fun getLineColor(fileName: String) =
        if (fileName.contains("/vendor/")) LogViewerTheme.EventCard.Stacktrace.vendorLineColor
        else LogViewerTheme.EventCard.Stacktrace.appLineColor


    private fun getLinkColor(fileName: String) =
        if (fileName.contains("/vendor/")) LogViewerTheme.EventCard.Stacktrace.vendorLinkColor
        else LogViewerTheme.EventCard.Stacktrace.appLinkColor
}
