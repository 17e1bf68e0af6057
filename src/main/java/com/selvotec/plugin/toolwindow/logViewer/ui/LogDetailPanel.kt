/*
 * Shows the details of one selected log issue in a panel that switches between three cards: an
 * empty hint, a loading indicator and a scrollable list of event cards. Calling
 * changeSelectedIssue stores the issue and, for a non-null one, loads its latest event in the
 * background, then fills the list on the UI side. Both that load and the "Show similar events"
 * button's load of all events check that the issue is still the current one before touching the
 * list. The feature set from setProvider is passed to each event card as the card is built.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.threading.runWithProgressThenUi
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.telemetry.LaravelIdeaTelemetry
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Dimension
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import javax.swing.SwingUtilities

/**
 * The settings supply the project used for background tasks and notifications, and they are passed
 * on to every EventCard.
 */
class LogDetailPanel(private val settings: LaravelIdeaSettings) {
    private val detailCardLayout = CardLayout()
    private val detailContent = JPanel(detailCardLayout)
    private val eventsContainer = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        autoscrolls = false
    }
    private val detailScrollPane = JBScrollPane(eventsContainer).apply {
        autoscrolls = false
        border = JBUI.Borders.empty()
        horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    }

    private var currentIssue: LogIssue? = null
    /**
     * Holds the features the provider reports as supported; it stays empty until setProvider is
     * called.
     */
    private var supportedFeatures: Set<LogEventsProvider.LogEventFeature> = emptySet()

    fun setProvider(provider: LogEventsProvider) {
        // Cards built before this call keep the features they were given, so it should run before
        // an issue is selected.
        supportedFeatures = LogEventsProvider.LogEventFeature.entries.filter { provider.supports(it) }.toSet()
    }

    val component: JPanel = detailContent

    init {
        // Fixes a scaled minimum width of 400 and leaves the minimum height at zero.
        detailContent.minimumSize = Dimension(JBUI.scale(400), 0)
        detailContent.add(createEmptyDetailPanel(), CARD_DETAIL_EMPTY)
        detailContent.add(LoadingPanel("detail-loading"), CARD_DETAIL_LOADING)
        detailContent.add(detailScrollPane, CARD_DETAIL_LIST)

        // Starts on the empty card, since no issue is selected yet.
        changeSelectedIssue(null)
    }

    fun changeSelectedIssue(issue: LogIssue?) {
        // Stored first so that loads still in flight can compare their issue against it by
        // identity.
        currentIssue = issue

        if (issue == null) {
            showDetailEmpty()
            return
        }

        showGroupDetail(issue)
    }

    private fun createEmptyDetailPanel(): JPanel {
        val panel = JPanel(BorderLayout())
        val label = JLabel("Select an issue from the list")
        label.foreground = LogViewerTheme.muteTextColor
        label.horizontalAlignment = SwingConstants.CENTER
        panel.add(label, BorderLayout.CENTER)
        return panel
    }

    private fun showDetailEmpty() {
        detailCardLayout.show(detailContent, CARD_DETAIL_EMPTY)
    }

    private fun showDetailLoading() {
        detailCardLayout.show(detailContent, CARD_DETAIL_LOADING)
    }

    private fun showDetailEvents() {
        detailCardLayout.show(detailContent, CARD_DETAIL_LIST)
    }

    private fun clearDetailPanel() {
        eventsContainer.removeAll()
    }

    private fun getEventMatcher() = IssueEventsMatcher.ALL

    private fun showGroupDetail(group: LogIssue) {
        // Clears the old events so they are not shown while the new ones load.
        clearDetailPanel()
        showDetailLoading()

        val eventMatcher = getEventMatcher()

        runWithProgressThenUi(settings.project, "Loading issue events", {
            runCatching {
                group.getLatestEvent( eventMatcher)
            }
        }) { event ->
            // The selection may have changed while the events were loading
            if (currentIssue !== group) return@runWithProgressThenUi
            event.onSuccess {
                // A null latest event adds no card; with a count of at most 1 the list card then
                // shows empty.
                if (it != null) {
                    eventsContainer.add(EventCard(it, settings, supportedFeatures).component)
                }

                // With a count of 1 there is nothing more to show, so no button is added; with a
                // count of 3 the button and a glue filler follow the single card.
                if (group.getCount(eventMatcher) > 1) {
                    eventsContainer.add(createLoadAllEventsButton(group, eventMatcher))
                    eventsContainer.add(Box.createVerticalGlue())
                }

                eventsContainer.revalidate()
                eventsContainer.repaint()
                showDetailEvents()
                // Deferred to a later event so that the layout queued by revalidate is done before
                // the scroll resets to the top.
                SwingUtilities.invokeLater {
                    detailScrollPane.verticalScrollBar.value = 0
                    LaravelIdeaTelemetry.logIssueOpened()
                }
            }.onFailure {
                showNotificationError(settings.project,
                    "Failed to load issue events",
                    it.message ?: "Unknown error"
                )
                // Falls back to the empty card so the loading indicator does not stay up.
                showDetailEmpty()
            }
        }
    }

    private fun createLoadAllEventsButton(group: LogIssue, eventMatcher: IssueEventsMatcher): JButton =
        JButton("Show similar events").apply {
            addActionListener {
                runWithProgressThenUi(settings.project, "Loading issue events", {
                    runCatching { group.getEvents(eventMatcher) }
                }) { events ->
                    // The selection may have changed while the events were loading
                    if (currentIssue !== group) return@runWithProgressThenUi
                    events.onSuccess {
                        // Replaces the single latest-event card and this button with one card for
                        // each loaded event.
                        eventsContainer.remove(this)
                        eventsContainer.removeAll()
                        for (event in it) {
                            eventsContainer.add(EventCard(event, settings, supportedFeatures).component)
                        }

                        eventsContainer.revalidate()
                        eventsContainer.repaint()
                        SwingUtilities.invokeLater {
                            detailScrollPane.verticalScrollBar.value = 0
                        }
                    }.onFailure {
                        showNotificationError(settings.project,
                            "Failed to load issue events",
                            it.message ?: "Unknown error"
                        )
                    }
                }
            }
        }

    companion object {
        /**
         * These keys tie each CardLayout card to its show call.
         */
        private const val CARD_DETAIL_EMPTY = "DETAIL_EMPTY"
        private const val CARD_DETAIL_LOADING = "DETAIL_LOADING"
        private const val CARD_DETAIL_LIST = "DETAIL_LIST"
    }
}
