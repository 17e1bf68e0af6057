/*
 * Shows log issues from one of two event providers: a filterable list on the left and the chosen
 * issue in a detail panel on the right. Construction picks the provider (the saved name, then the
 * first configured one, then the first in the list), wires the combo box and the list selection,
 * and starts the first load. A load switches the CardLayout between the loading, list and
 * unconfigured cards, and reads currentProvider.issues through runWithProgressThenUi with
 * LoadedIssuesHandler as the receiver. loadedIssues holds the unfiltered issues, and
 * fillModelFiltered copies the ones that pass a matcher into listModel, which the list displays.
 * The header, search field and filter toolbar are built only when getComponent is called.
 */
package com.selvotec.plugin.toolwindow.logViewer.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.KeepPopupOnPerform
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.BadgeIconSupplier
import com.intellij.ui.JBSplitter
import com.intellij.ui.SearchTextField
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.common.threading.runWithProgressThenUi
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.logViewer.data.LogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.IssueEventsMatcher
import com.selvotec.plugin.toolwindow.logViewer.data.matchers.LogIssuesMatcher
import com.selvotec.plugin.toolwindow.logViewer.providers.files.LogFileDirectoryProvider
import com.selvotec.plugin.toolwindow.logViewer.providers.sentry.SentryLogEventsProvider
import com.selvotec.plugin.toolwindow.logViewer.settings.LogViewerSettings
import com.lorlalin.plugin_pack.date.asTimeAgo
import com.lorlalin.plugin_pack.ui.ClickableLabel
import com.lorlalin.plugin_pack.ui.PopupHelper
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel
import javax.swing.SwingConstants

class LogViewerProviderPanel(private val settings: LaravelIdeaSettings) : Disposable {
    private val providers: List<LogEventsProvider> = listOf(
        LogFileDirectoryProvider(settings),
        SentryLogEventsProvider(settings),
    )
    /**
     * Per-project settings: the provider name saved here is read in init and rewritten each time
     * the combo box switches provider.
     */
    private val logViewerSettings = LogViewerSettings.getInstance(settings.project)

    /**
     * Assigned in init before any other use. Loads, the configure link, the configure popup and
     * the environment popup all act on the provider held here when they run.
     */
    internal var currentProvider: LogEventsProvider

    /**
     * Full result of the last load. listModel is rebuilt from it by fillModelFiltered, so
     * filtering by search text never fetches again.
     */
    internal val loadedIssues = mutableListOf<LogIssue>()
    internal val listModel = DefaultListModel<LogIssue>()

    /**
     * Read each time groupMatcher's matches runs, so a change takes effect on the next
     * fillModelFiltered. A blank value matches every issue.
     */
    internal var searchText: String = ""
    internal val searchField = SearchTextField(false)
    /**
     * Stays null until createFilterToolbar runs inside getComponent.
     */
    internal var filterToolbar: ActionToolbar? = null

    private val cardLayout = CardLayout()
    private val listContainer = JPanel(cardLayout)
    /**
     * Must stay below listModel, because createIssuesList passes listModel to the JBList while the
     * fields are still being initialised.
     */
    private val exceptionsList = createIssuesList()

    private val detailPanel: LogDetailPanel = LogDetailPanel(settings)

    private val providerComboBox: ComboBox<LogEventsProvider>
    private val configureLink: ClickableLabel

    init {
        val savedProviderName = logViewerSettings.state.general.selectedProvider
        // Example: if the saved name matches no provider and neither provider is configured, the
        // chain ends at providers.first(), the directory provider. That call cannot throw, because
        // the list has two entries.
        currentProvider = providers.firstOrNull { it.name == savedProviderName }
            ?: providers.firstOrNull { it.isConfigured }
                    ?: providers.first()

        providerComboBox = ComboBox(providers.toTypedArray())
        providerComboBox.renderer = SimpleListCellRenderer.create { label, value, _ ->
            if (value != null) {
                label.text = value.name
                label.icon = value.icon
            }
        }
        // Set before the action listener is added further down, so this initial selection does not
        // start a second load.
        providerComboBox.selectedItem = currentProvider

        // Starts with no text; showUnconfigured fills in the current provider's name before the
        // card is shown.
        configureLink = ClickableLabel("")

        detailPanel.setProvider(currentProvider)

        // Adjusting events are skipped, so the detail panel updates once a selection settles. A
        // null selection, as after the model is cleared, leaves the detail panel unchanged.
        exceptionsList.addListSelectionListener { e ->
            if (!e.valueIsAdjusting) {
                exceptionsList.selectedValue?.let { group ->
                    showGroupDetail(group)
                }
            }
        }

        // Resolves currentProvider at click time, so the link configures whichever provider is
        // selected then.
        configureLink.onClick { currentProvider.configure() }

        val listScroll = JBScrollPane(exceptionsList).apply {
            border = JBUI.Borders.empty()
        }
        // CardLayout shows the first card added, so the loading card is visible until
        // loadListFromProvider switches cards.
        listContainer.add(LoadingPanel("list-loading"), CARD_LOADING)
        listContainer.add(listScroll, CARD_LIST)
        listContainer.add(createUnconfiguredPanel(), CARD_UNCONFIGURED)

        // Re-selecting the current provider does nothing. A real switch saves the name, points the
        // detail panel at the new provider and reloads with the selection reset.
        providerComboBox.addActionListener {
            val selected = providerComboBox.selectedItem as? LogEventsProvider ?: return@addActionListener
            if (selected != currentProvider) {
                currentProvider = selected
                logViewerSettings.state.general.selectedProvider = selected.name
                detailPanel.setProvider(selected)
                loadListFromProvider()
            }
        }

        // Every provider gets a listener, not only the current one, so a configuration change in
        // either provider reaches this panel.
        providers.forEach { provider ->
            provider.onConfigurationChanged(ProviderConfigChangeListener(this))
        }

        // Runs last, after all three cards and the listeners exist, because the load may show any
        // card at once.
        loadListFromProvider()
    }

    override fun dispose() {}

    /**
     * Builds the provider header and filter toolbar here, not in init. The preferred width is 300
     * scaled pixels and the minimum is 200.
     */
    fun getComponent(): JBSplitter {
        val leftPanel = createLeftPanel().apply {
            preferredSize = Dimension(JBUI.scale(300), 0)
            minimumSize = Dimension(JBUI.scale(200), 0)
        }
        return createSplitter(leftPanel, detailPanel.component)
    }

    /**
     * Does nothing for an unconfigured provider, so the unconfigured card stays up. Otherwise it
     * reloads and resets the selection.
     */
    fun refresh() {
        if (currentProvider.isConfigured) reload()
    }

    private fun createProviderHeader(): JPanel {
        val header = JPanel(BorderLayout()).apply {
            border = JBUI.Borders.merge(
                JBUI.Borders.empty(4, 6),
                JBUI.Borders.customLine(LogViewerTheme.borderLineColor, 0, 0, 1, 0),
                true,
            )
        }

        // Builds the popup on each click from currentProvider, so its label, tooltip and icon
        // follow the provider selected at that moment.
        val configureAction = object : AnAction("Configure", "Configure selected provider", AllIcons.General.GearPlain) {
            override fun getActionUpdateThread() = ActionUpdateThread.BGT
            override fun actionPerformed(e: AnActionEvent) {
                val project = settings.project
                val group = DefaultActionGroup().apply {
                    add(ConfigureProviderAction(
                        this@LogViewerProviderPanel,
                        "Configure ${currentProvider.name}",
                        currentProvider.tooltip,
                        currentProvider.icon,
                    ))
                    addSeparator()
                    add(LogViewerSettingsAction(
                        project,
                        AllIcons.General.Settings,
                    ))
                }
                val popup = JBPopupFactory.getInstance()
                    .createActionGroupPopup(null, group, e.dataContext, false, true, false, null, -1, null)
                // Opens under the toolbar button when PopupHelper finds a point, otherwise centred
                // on the focused component.
                PopupHelper.pointUnderActionButton(e)?.let { popup.show(it) } ?: popup.showInFocusCenter()
            }
        }
        // The toolbar's target component is the header, so its actions take their data context
        // from the header.
        val actionsToolbar = ActionManager.getInstance()
            .createActionToolbar("toolbar", DefaultActionGroup(configureAction), true)
            .also { it.targetComponent = header }
            .component

        header.add(providerComboBox, BorderLayout.CENTER)
        header.add(
            JPanel(FlowLayout(FlowLayout.RIGHT, 2, 0)).apply { add(actionsToolbar) },
            BorderLayout.EAST
        )
        return header
    }

    private fun createLeftPanel(): JPanel {
        val leftPanel = JPanel(BorderLayout()).apply {
            border = JBUI.Borders.customLineRight(LogViewerTheme.borderLineColor)
        }
        val headerPanel = JPanel(BorderLayout()).also {
            it.add(createProviderHeader(), BorderLayout.NORTH)
            it.add(createFilterToolbar(), BorderLayout.CENTER)
        }
        leftPanel.add(headerPanel, BorderLayout.NORTH)
        leftPanel.add(listContainer, BorderLayout.CENTER)
        return leftPanel
    }

    private fun showLoading() = cardLayout.show(listContainer, CARD_LOADING)
    internal fun showList() = cardLayout.show(listContainer, CARD_LIST)
    /**
     * Updates the link text before switching cards, and clears the detail panel so it does not
     * show an issue from the previous provider.
     */
    internal fun showUnconfigured() {
        configureLink.text = "Configure ${currentProvider.name}"
        cardLayout.show(listContainer, CARD_UNCONFIGURED)
        detailPanel.changeSelectedIssue(null)
    }
    private fun createUnconfiguredPanel(): JPanel {
        val panel = JPanel(BorderLayout())

        val content = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
        }

        val title = JLabel("Provider not configured").apply {
            alignmentX = Component.CENTER_ALIGNMENT
        }

        configureLink.alignmentX = Component.CENTER_ALIGNMENT

        // Glue above and below centres the title and link vertically in the card.
        content.add(Box.createVerticalGlue())
        content.add(title)
        content.add(Box.createVerticalStrut(JBUI.scale(6)))
        content.add(configureLink)
        content.add(Box.createVerticalGlue())

        panel.add(content, BorderLayout.CENTER)
        return panel
    }

    private fun showDetailEmpty() {
        detailPanel.changeSelectedIssue(null)
    }

    private fun createFilterToolbar(): JPanel {
        val panel = JPanel(BorderLayout())
        panel.border = JBUI.Borders.merge(
            JBUI.Borders.empty(4, 6),
            JBUI.Borders.customLine(LogViewerTheme.borderLineColor, 0, 0, 1, 0),
            true,
        )

        val actionsPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 2, 0))

        val environmentFilterAction = EnvironmentFilterAction(
            this,
            BadgeIconSupplier(AllIcons.General.Filter),
            AllIcons.General.Filter
        )

        // The toolbar is stored in filterToolbar so code in this package can reach it after
        // creation.
        val actionsToolbar = ActionManager.getInstance()
            .createActionToolbar(
                "toolbar",
                DefaultActionGroup(
                    environmentFilterAction,
                    RefreshIssuesAction(this, AllIcons.Actions.Refresh)
                ),
                true
            ).also { it.targetComponent = panel }
        actionsPanel.add(actionsToolbar.component)
        filterToolbar = actionsToolbar

        // Every edit to the search text goes to SearchFieldListener with this panel.
        searchField.addDocumentListener(SearchFieldListener(this))

        panel.add(searchField, BorderLayout.CENTER)
        panel.add(actionsPanel, BorderLayout.EAST)

        return panel
    }

    private fun createIssuesList(): JBList<LogIssue> {
        val list = JBList<LogIssue>(listModel).apply {
            selectionMode = ListSelectionModel.SINGLE_SELECTION
            border = JBUI.Borders.empty(0, 8)
        }
        list.emptyText.text = "No issues matched your search"
        // The renderer receives eventMatcher once, when the list is created, and counts each
        // issue's events through it.
        list.cellRenderer = IssuesListCellRenderer(eventMatcher)
        return list
    }

    /**
     * With preserveSelection the current list and detail stay visible while loading, and the
     * selected issue's name is kept for restoreSelection. Otherwise the detail panel is cleared
     * and the loading card is shown. An unconfigured provider then replaces the loading card with
     * the unconfigured card.
     */
    private fun loadListFromProvider(preserveSelection: Boolean = false) {
        val previousName = if (preserveSelection) exceptionsList.selectedValue?.name else null
        if (!preserveSelection) {
            showDetailEmpty()
            showLoading()
        }
        if (!currentProvider.isConfigured) {
            showUnconfigured()
            return
        }
        // While the project is indexing, the fetch waits until indexing ends.
        DumbService.getInstance(settings.project).runWhenSmart {
            // The lambda reads currentProvider when it runs, not when it is scheduled. The
            // preserveSelection flag and previousName are captured now.
            runWithProgressThenUi(
                settings.project,
                "Loading issues",
                { currentProvider.issues },
                LoadedIssuesHandler(this, preserveSelection, previousName),
            )
        }
    }

    /**
     * Scans listModel in order and takes the first issue with the same name. Selecting it fires
     * the list listener, which fills the detail panel. Example: previousName "Timeout" with no
     * such issue left, or a null name, clears the detail panel instead.
     */
    internal fun restoreSelection(previousName: String?) {
        val idx = previousName?.let { name ->
            (0 until listModel.size)
                .firstOrNull { listModel[it].name == name }
        }
        if (idx != null) {
            exceptionsList.selectedIndex = idx
            exceptionsList.ensureIndexIsVisible(idx)
        } else {
            detailPanel.changeSelectedIssue(null)
        }
    }

    /**
     * Rebuilt from scratch in loadedIssues order. The list's selection does not survive the clear;
     * restoreSelection can reselect by name.
     */
    internal fun fillModelFiltered(matcher: LogIssuesMatcher) {
        listModel.clear()
        listModel.addAll(loadedIssues.filter { matcher.matches(it) })
    }

    private fun showGroupDetail(group: LogIssue) {
        detailPanel.changeSelectedIssue(group)
    }

    /**
     * Returns IssueEventsMatcher.ALL on every access, so counts in the list are taken over all of
     * an issue's events.
     */
    private val eventMatcher: IssueEventsMatcher
        get() {
            return IssueEventsMatcher.ALL
        }

    /**
     * Returns a new matcher on each access. The matcher compares names case-insensitively against
     * searchText at match time. Example: "timeout" matches "Connection Timeout", and "  " matches
     * everything.
     */
    internal val groupMatcher: LogIssuesMatcher
        get() {
            return object : LogIssuesMatcher {
                override fun matches(group: LogIssue): Boolean =
                    searchText.isBlank() || group.name.contains(searchText, ignoreCase = true)
            }
        }

    /**
     * Side-by-side split with the left panel given 0.3 of the width by default. The proportion is
     * stored under the given key and loaded again.
     */
    private fun createSplitter(leftPanel: JComponent, rightPanel: JComponent): JBSplitter {
        val sentryPanel = JBSplitter(false, 0.3f).apply {
            firstComponent = leftPanel
            secondComponent = rightPanel
            setAndLoadSplitterProportionKey("log-viewer-splitter")
        }
        return sentryPanel
    }

    /**
     * One instance paints every row, so each call must set every label. Otherwise values from the
     * previous row would remain.
     */
    private class IssuesListCellRenderer(
        private val eventMatcher: IssueEventsMatcher,
    ) : RoundedSelectionPanel(BorderLayout(), JBUI.insetsBottom(4)), ListCellRenderer<LogIssue> {

        private val iconLabel = JLabel()
        private val nameLabel = JLabel()
        private val countLabel = JLabel()
        private val detailLabel = JLabel()

        init {
            border = LogViewerTheme.IssueList.borders
            isOpaque = false

            add(JPanel(BorderLayout()).apply {
                isOpaque = false
                border = JBUI.Borders.emptyRight(8)
                add(iconLabel, BorderLayout.NORTH)
            }, BorderLayout.WEST)

            val centerPanel = JPanel(BorderLayout()).apply { isOpaque = false }

            val topRow = JPanel(BorderLayout()).apply {
                isOpaque = false

                nameLabel.font = LogViewerTheme.IssueList.rowMainFont
                add(nameLabel, BorderLayout.CENTER)

                countLabel.font = LogViewerTheme.IssueList.rowCountFont
                countLabel.foreground = LogViewerTheme.muteTextColor
                countLabel.border = JBUI.Borders.emptyLeft(8)
                add(countLabel, BorderLayout.EAST)
            }
            centerPanel.add(topRow, BorderLayout.NORTH)

            detailLabel.font = LogViewerTheme.IssueList.detailFont
            detailLabel.foreground = LogViewerTheme.muteTextColor
            detailLabel.border = JBUI.Borders.emptyTop(2)
            detailLabel.horizontalAlignment = SwingConstants.LEFT
            centerPanel.add(detailLabel, BorderLayout.CENTER)

            add(centerPanel, BorderLayout.CENTER)
        }

        override fun getListCellRendererComponent(
            list: JList<out LogIssue>,
            issue: LogIssue?,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean,
        ): Component {
            // Sets the inherited selected flag from the list's state for this row.
            selected = isSelected

            nameLabel.foreground = if (isSelected) list.selectionForeground else list.foreground
            // On a selected row, the count and detail text use the selection foreground instead of
            // the muted colour.
            val secondary = if (isSelected) list.selectionForeground else LogViewerTheme.muteTextColor
            countLabel.foreground = secondary
            detailLabel.foreground = secondary

            isOpaque = false

            if (issue != null) {
                // Issues without their own icon show the general error icon.
                iconLabel.icon = issue.icon ?: AllIcons.General.Error
                nameLabel.text = issue.name
                val count = issue.getCount(eventMatcher)
                // A count of 1 shows nothing and a count of 5 shows "5", so only repeated issues
                // get a number.
                countLabel.text = if (count > 1) count.toString() else ""
                detailLabel.text = detailText(issue)
            } else {
                iconLabel.icon = null
                nameLabel.text = ""
                countLabel.text = ""
                detailLabel.text = ""
            }
            return this
        }

        /**
         * No lastSeen gives an empty line, and no firstSeen gives "Occurred …". Equal times give
         * "Occurred once …"; otherwise both times are shown.
         */
        private fun detailText(issue: LogIssue): String {
            val lastSeen = issue.lastSeen() ?: return ""
            val firstSeen = issue.firstSeen() ?: return "Occurred ${lastSeen.asTimeAgo()}"
            return if (firstSeen == lastSeen) {
                "Occurred once ${lastSeen.asTimeAgo()}"
            } else {
                "Started ${firstSeen.asTimeAgo()}, last occurred ${lastSeen.asTimeAgo()}"
            }
        }
    }

    companion object {
        /**
         * These names must match both the names used when the cards are added and those passed to
         * cardLayout.show.
         */
        private const val CARD_LOADING = "LOADING"
        private const val CARD_LIST = "LIST"
        private const val CARD_UNCONFIGURED = "UNCONFIGURED"
    }

    /**
     * Lists "All Environments" and then one toggle per environment. The immediate flag is true
     * only when exactly one environment is listed. Every entry keeps the popup open, so several
     * toggles can be made in one visit.
     */
    internal fun showEnvironmentPopup(e: AnActionEvent) {
        val environments = popupEnvironments()
        val immediate = environments.size == 1

        val group = DefaultActionGroup().apply {
            add(object : ToggleAction("All Environments") {
                override fun getActionUpdateThread() = ActionUpdateThread.BGT

                // Checked exactly when no environment is selected, meaning no environment filter
                // is applied.
                override fun isSelected(e: AnActionEvent): Boolean =
                    currentProvider.selectedEnvironments.isEmpty()

                override fun setSelected(e: AnActionEvent, state: Boolean) {
                    // Already empty means there is nothing to clear, so clicking it again neither
                    // changes anything nor reloads. Otherwise the set is cleared and the list
                    // reloads, keeping the selection.
                    if (currentProvider.selectedEnvironments.isEmpty()) return
                    currentProvider.selectedEnvironments = emptySet()
                    reload(preserveSelection = true)
                }
            }.apply {
                templatePresentation.keepPopupOnPerform = KeepPopupOnPerform.Always
            })
            addSeparator()
            environments.forEach { environment ->
                add(EnvironmentToggleAction(environment, this@LogViewerProviderPanel, immediate).apply {
                    templatePresentation.keepPopupOnPerform = KeepPopupOnPerform.Always
                })
            }
        }

        JBPopupFactory.getInstance()
            .createActionGroupPopup("Environments", group, e.dataContext, false, true, false, null, -1, null)
            .also { popup -> PopupHelper.pointUnderActionButton(e)?.let { popup.show(it) } ?: popup.showInFocusCenter() }
    }

    /**
     * Entry point for actions and listeners in this package. The default resets the selection and
     * shows the loading card.
     */
    internal fun reload(preserveSelection: Boolean = false) {
        loadListFromProvider(preserveSelection)
    }

    /**
     * Merges the reported environments with the selected ones, so a selected environment the
     * provider no longer reports can still be unticked. Example: [prod, staging] with {dev}
     * selected gives [prod, staging, dev].
     */
    internal fun popupEnvironments(): List<String> =
        (currentProvider.environments + currentProvider.selectedEnvironments).distinct()
}
