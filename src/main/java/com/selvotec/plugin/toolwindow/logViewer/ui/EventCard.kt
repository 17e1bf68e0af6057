/*
 * Builds the Swing card for one log issue event: a header row with the timestamp, a
 * severity-coloured message and optional action buttons, followed by one row per section that has
 * content. Which buttons appear depends on the supported feature set passed to the constructor.
 * Section content is laid out by buildSectionComponent, which keeps runs of plain segments
 * together in a single pane and gives each collapsed group its own expandable block.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.icons.AllIcons
import com.intellij.ml.llm.errorExplanation.provider.ErrorExplanationProvider
import com.intellij.ml.llm.errorExplanation.provider.RuntimeErrorExplanationProvider
import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.privacy.extensions.privacySafe
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.telemetry.LaravelIdeaTelemetry
import com.selvotec.plugin.toolwindow.logViewer.data.ClickableReference
import com.selvotec.plugin.toolwindow.logViewer.data.ContentSegment
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider.LogEventFeature
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent
import com.lorlalin.plugin_pack.strings.cutFromCenter
import com.lorlalin.plugin_pack.strings.escapeHtml
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextArea

/**
 * Messages longer than this many characters are shortened in the header and get a tooltip with the
 * full text.
 */
private const val ERROR_MESSAGE_STRING_LIMIT = 100
/**
 * Side of the square icon buttons in unscaled pixels; JBUI.scale adjusts it for the screen's
 * scaling.
 */
private const val AI_BUTTON_HEIGHT = 34

class EventCard(
    private val event: LogIssueEvent,
    private val settings: LaravelIdeaSettings,
    private val supportedFeatures: Set<LogEventFeature>,
) {

    /**
     * Computed property: each read builds a fresh panel with fresh child components, so two reads
     * never return the same instance.
     */
    val component: JPanel
        get() = panel {
            indent {
                row {
                    cell(buildHeaderRow(event)).align(Align.FILL)
                }.bottomGap(BottomGap.SMALL)

                event.sections.forEach { section ->
                    val segments = section.getContentSegments(settings)
                    // A section whose segments come out empty for the current settings gets no row
                    // at all, so it leaves no blank space.
                    if (segments.isNotEmpty()) {
                        row {
                            cell(buildSectionComponent(segments)).align(Align.FILL)
                        }
                    }
                }
            }

            separator()
        }

    private fun buildHeaderRow(event: LogIssueEvent): JPanel {
        val dateLabel = TimestampLabel(event.date)

        // The message is cut from its centre before escaping and is wrapped in html tags, so the
        // label renders markup from the escaped text rather than from the raw log line.
        val messageText = JBLabel("<html>${escapeHtml(event.message.cutFromCenter(ERROR_MESSAGE_STRING_LIMIT))}</html>").apply {
            border = JBUI.Borders.emptyRight(10)
            font = LogViewerTheme.EventCard.titleFont
            foreground = when (event.level) {
                LogIssueEvent.Severity.ERROR -> LogViewerTheme.errorColor
                LogIssueEvent.Severity.WARNING -> LogViewerTheme.warningColor
                LogIssueEvent.Severity.INFO -> LogViewerTheme.infoColor
                LogIssueEvent.Severity.NONE -> LogViewerTheme.textColor
            }

            // Checks the original length: a 100-character message gets no tooltip, a 101-character
            // one does, showing the full escaped text in a 300px-wide body.
            if (event.message.length > ERROR_MESSAGE_STRING_LIMIT) {
                toolTipText = "<html><body style='width: 300px;'>${escapeHtml(event.message)}</body></html>"
            }
        }

        return JPanel(BorderLayout()).apply {
            // Adds 4px vertical and 12px horizontal padding together with a 1px bottom line that
            // separates the header from the sections.
            border = JBUI.Borders.merge(
                JBUI.Borders.empty(4, 12),
                JBUI.Borders.customLine(LogViewerTheme.borderLineColor, 0, 0, 1, 0),
                true
            )
            add(dateLabel, BorderLayout.WEST)
            add(messageText, BorderLayout.CENTER)

            val actionsPanel = buildActionsPanel()
            // The actions panel is attached only when at least one feature added a button, so a
            // card with no actions has no empty strip on the right.
            if (actionsPanel.componentCount > 0) {
                add(actionsPanel, BorderLayout.EAST)
            }
        }
    }

    private fun buildActionsPanel(): JPanel {
        val actionsPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 4, 0))

        if (LogEventFeature.VIEW_RAW in supportedFeatures) {
            val viewRawButton = squareIconButton(
                icon = AllIcons.Actions.Preview,
                tooltip = "View raw event text",
            ) {
                TextPreviewDialog(
                    project = settings.project,
                    title = "Raw event",
                    content = event.rawText,
                    dumpType = "log-event",
                ).show()
            }
            actionsPanel.add(viewRawButton)
        }

        val sourceLocation = event.sourceLocation
        // The reference is copied to a local val so the non-null smart cast still holds inside the
        // click lambda. A button needs both the feature flag and a location.
        if (LogEventFeature.GO_TO_SOURCE in supportedFeatures && sourceLocation != null) {
            // URL references get their own tooltip text; every reference type navigates through
            // ProjectFileOpener.
            val navigateButton = squareIconButton(
                icon = AllIcons.Actions.EditSource,
                tooltip = if (sourceLocation is ClickableReference.Url) {
                    "Open in Sentry"
                } else {
                    "Open in log file"
                },
            ) {
                ProjectFileOpener(settings).navigateToReference(sourceLocation)
            }
            actionsPanel.add(navigateButton)
        }

        if (LogEventFeature.EXPLAIN_WITH_AI in supportedFeatures) {
            val fixWithAiButton = explainWithAiButton()
            actionsPanel.add(fixWithAiButton)
        }

        return actionsPanel
    }

    private fun squareIconButton(
        icon: Icon,
        tooltip: String,
        onClick: () -> Unit,
    ): JButton {
        return JButton(icon).apply {
            toolTipText = tooltip
            margin = JBUI.emptyInsets()
            // Not focusable, so clicking the button does not take keyboard focus.
            isFocusable = false
            preferredSize = Dimension(
                JBUI.scale(AI_BUTTON_HEIGHT),
                JBUI.scale(AI_BUTTON_HEIGHT)
            )
            addActionListener { onClick() }
        }
    }

    private fun explainWithAiButton(): JButton {
        return JButton("Explain/Fix with AI").apply {
            icon = AllIcons.Actions.Lightning
            // The click passes the raw event text as the error data, then records a telemetry
            // event once the request has been started.
            addActionListener {
                RuntimeErrorExplanationProvider.run(
                    project = settings.project,
                    errorData = ErrorExplanationProvider.ErrorData(text = errorText),
                )

                LaravelIdeaTelemetry.fixWithAiPressed()
            }
        }
    }

    /**
     * The JTextArea exists only to obtain a PSString through the privacySafe extension. Because
     * this is a getter, the text is built on each access, which happens at click time.
     */
    private val errorText: PSString
        get() = JTextArea(event.rawText).privacySafe.text

    private fun buildSectionComponent(segments: List<ContentSegment>): JComponent {
        // When there are no collapsed groups, every segment goes into a single pane.
        if (segments.none { it is ContentSegment.CollapsedGroup }) {
            return panel {
                row {
                    cell(SegmentsPane(segments))
                }
            }
        }

        // Consecutive plain segments are gathered into one pane between collapsible groups
        val plainBuffer = mutableListOf<ContentSegment>()

        return panel {
            // Turns the buffered plain segments into one pane and then clears the buffer. toList
            // makes a new list, so clearing the buffer does not empty the pane's segments.
            fun flushBuffer() {
                if (plainBuffer.isNotEmpty()) {
                    row {
                        cell(SegmentsPane(plainBuffer.toList()))
                    }
                    plainBuffer.clear()
                }
            }

            // Example: plain A, plain B, group G, plain C gives pane [A, B], then collapsible G,
            // then pane [C] from the final flush.
            segments.forEach { segment ->
                when (segment) {
                    is ContentSegment.CollapsedGroup -> {
                        flushBuffer()
                        // Groups are built without extra indent, and the gaps around both the
                        // inner row and the group are removed to keep the card compact.
                        collapsibleGroup(segment.label, false) {
                            row {
                                cell(SegmentsPane(segment.segments)).align(Align.FILL)
                            }.topGap(TopGap.NONE).bottomGap(BottomGap.NONE)
                        }.topGap(TopGap.NONE).bottomGap(BottomGap.NONE)
                    }
                    else -> plainBuffer.add(segment)
                }
            }

            // This final flush picks up plain segments that come after the last group.
            flushBuffer()
        }
    }
}
