/*
 * Shows the given routes in a list that is filtered as the user types. Each edit of the search
 * field runs RoutesSearch.findRoutesByString on the trimmed text, refills the list model, selects
 * the first hit and resizes the window. Up and Down typed in the search field move the list
 * selection with wrap-around. Enter in the field, Enter in the list or a double click navigates to
 * the selected route and closes the dialog. The list model is the shared state every handler
 * reads.
 */
package com.selvotec.plugin.routing.search

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.NavigatablePsiElement
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SearchTextField
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.selvotec.plugin.common.threading.runFindAndNavigate
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.routing.models.Route
import icons.LaravelIcons
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class RouteSearchDialog(private val settings: LaravelIdeaSettings, allRoutes: List<Route>) : DialogWrapper(settings.project, false) {

    private val routeListModel = DefaultListModel<Route>()
    private val routeList = JBList<Route>(routeListModel)
    private val searchTextField = SearchTextField()
    private val scrollPane = JBScrollPane(routeList)

    private val matcher = RoutesSearch(allRoutes)

    init {
        title = "Route Search"

        // DialogWrapper.init() builds the content through createCenterPanel, so it has to run
        // before updateFilter, whose pack call sizes that built window.
        init()

        setup()

        // With an empty field the only candidate is the empty string, which every route url
        // contains in non-strict mode, so the dialog opens listing all routes.
        updateFilter()
    }

    private fun setup() {
        routeList.cellRenderer = object : ColoredListCellRenderer<Route>() {
            override fun customizeCellRenderer(
                list: JList<out Route>,
                value: Route?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                if (value == null) {
                    return
                }

                append(value.httpMethod, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                // A slash is put before the url text, and the route name in grey brackets is added
                // only when it is non-empty.
                append(" /${value.url}", SimpleTextAttributes.REGULAR_ATTRIBUTES)

                if (value.name.isNotEmpty()) {
                    append(" [${value.name}]", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }

                icon = LaravelIcons.laravel
            }
        }

        // All three document callbacks refilter, so typing, deleting and pasting each rebuild the
        // list at once.
        searchTextField.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = updateFilter()
            override fun removeUpdate(e: DocumentEvent) = updateFilter()
            override fun changedUpdate(e: DocumentEvent) = updateFilter()
        })

        // Keys are caught on the text editor so results can be walked and confirmed without
        // leaving the search field, which gets focus first through getPreferredFocusedComponent.
        searchTextField.textEditor.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                when (e.keyCode) {
                    KeyEvent.VK_DOWN -> moveSelection(1)
                    KeyEvent.VK_UP -> moveSelection(-1)
                    KeyEvent.VK_ENTER -> navigateToSelected()
                }
            }
        })

        routeList.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                if (e.clickCount == 2) {
                    navigateToSelected()
                }
            }
        })

        routeList.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                if (e.keyCode == KeyEvent.VK_ENTER) {
                    navigateToSelected()
                }
            }
        })
    }

    /**
     * Steps the selection and wraps at both ends. With 5 rows, Up from 0 gives -1 and jumps to 4,
     * and Down from 4 gives 5 and jumps to 0. With no selection (-1), Down lands on 0 and Up gives
     * -2, which wraps to the last row.
     */
    private fun moveSelection(step: Int) {
        val size = routeListModel.size()
        if (size == 0) return

        var nextIndex = routeList.selectedIndex + step
        if (nextIndex < 0) nextIndex = size - 1
        if (nextIndex >= size) nextIndex = 0

        routeList.selectedIndex = nextIndex
        routeList.ensureIndexIsVisible(nextIndex)
    }

    private fun updateFilter() {
        routeListModel.clear()
        // Refilling the whole model keeps the order findRoutesByString returns: URL matches first,
        // then name matches not already listed.
        routeListModel.addAll(matcher.findRoutesByString(searchTextField.text.trim()))

        // Row 0 is preselected so Enter goes straight to the top hit; with no hits nothing is
        // selected and Enter does nothing.
        if (routeListModel.size() > 0) {
            routeList.selectedIndex = 0
        }

        autoconfigureSize()
    }

    private fun autoconfigureSize() {
        // Rows are taken as 24 px unless fixedCellHeight is positive, and between 1 and 20 rows
        // are shown plus 10 px: 3 hits give 3*24+10 = 82, and 50 hits give 20*24+10 = 490.
        val rowHeight = routeList.fixedCellHeight.takeIf { it > 0 } ?: 24
        val listHeight = (routeListModel.size.coerceAtLeast(1).coerceAtMost(20) * rowHeight + 10)

        // The width is fixed at 600, and pack() resizes the dialog to the new preferred size after
        // every filter change.
        scrollPane.preferredSize = Dimension(600, listHeight)
        pack()
    }

    /**
     * Does nothing without a selection. The lookup first asks the route's target for an element,
     * and only if that gives null it takes the first route declaration when it is a
     * NavigatablePsiElement. The dialog closes with OK right after the lookup is handed to
     * runFindAndNavigate.
     */
    private fun navigateToSelected() {
        val selected = routeList.selectedValue ?: return
        runFindAndNavigate(settings, "Route target") {
            selected.target.navigateElement(settings)
                ?: settings.routes.getRouteDeclarations(selected).firstOrNull() as? NavigatablePsiElement
        }
        close(OK_EXIT_CODE)
    }

    override fun createCenterPanel(): JComponent {
        val panel = JPanel(BorderLayout())
        panel.add(searchTextField, BorderLayout.NORTH)
        panel.add(scrollPane, BorderLayout.CENTER)
        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent = searchTextField.textEditor
}
