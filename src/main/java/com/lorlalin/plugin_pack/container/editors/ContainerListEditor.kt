/*
 * Shows a list of items beside a panel that holds a form for the selected item, inside a splitter
 * whose proportion is stored under a config key. Each item's FormContainer is built on first
 * selection, cached by the item's id, and only one is visible at a time. Modification checks,
 * reset, validation and save go over the cached forms only, so items never opened take no part.
 * registerFields wires selection and builds the layout, so it must run before the list is used.
 */
package com.lorlalin.plugin_pack.container.editors

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBColor
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.lorlalin.plugin_pack.container.FormContainer
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ListCellRenderer
import javax.swing.ScrollPaneConstants

class ContainerListEditor<T>(
    private val title: String?,
    private val items: List<T>,
    private val getId: (T) -> String,
    private val getContainer: (T) -> FormContainer,
    private val splitterConfigId: String,
    private val customCellRenderer: ListCellRenderer<T>? = null
) : ContainerEditor {
    private val list: JBList<T> by lazy {
        JBList(items).apply {
            if (customCellRenderer != null) {
                cellRenderer = customCellRenderer
            }
        }
    }

    /**
     * Forms keyed by getId; items with the same id share one form.
     */
    private val editors = mutableMapOf<String, FormContainer>()

    override fun isModified(): Boolean {
        return editors.values.any { it.isModified }
    }

    override fun reset() {
        editors.values.forEach {
            it.reset()
        }
    }

    /**
     * Returns the first error in map order and selects its item in the list, which through the
     * selection listener brings that form into view.
     */
    override fun validate(): ValidationInfo? {
        editors.forEach { (id, editor) ->
            val message = editor.validate()
            if (message != null) {
                val theIndex = items.indexOfFirst { getId(it) == id }
                if (theIndex >= 0) {
                    list.selectedIndex = theIndex
                }
                return message
            }
        }

        return null
    }

    override fun save() {
        editors.values.forEach {
            it.save()
        }
        list.repaint()
    }

    override fun getComponents(): List<JComponent> {
        return listOf(settingsPanel)
    }

    override fun getComponentToFocus(): JBList<T> {
        return list
    }

    override fun registerFields(container: FormContainer) {
        // The listener is added before the first selection so that selecting index 0 below builds
        // and shows the first item's form; a null selected value is ignored.
        list.addListSelectionListener {
            showEditor(list.selectedValue ?: return@addListSelectionListener)
        }
        list.setSelectedIndex(0)

        val scrollPane = JBScrollPane(list).apply {
            horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
            minimumSize = Dimension(100, 200)
        }
        val splitter = createSplitter(scrollPane, settingPanel, splitterConfigId)

        if (title != null) {
            settingsPanel.border = IdeBorderFactory.createTitledBorder(title, false)
        }
        settingsPanel.add(splitter)

        container.addComponent(settingsPanel)
    }

    /**
     * Right-hand panel that holds the item forms; settingsPanel below is the outer panel that
     * carries the title and the splitter.
     */
    private val settingPanel by lazy { JPanel(BorderLayout()) }

    private var activeEditor: FormContainer? = null
    private fun showEditor(item: T) {
        val id = getId(item)
        // First visit builds the form and adds its panel; later visits reuse the cached form.
        if (!editors.containsKey(id)) {
            val newEditor = getContainer(item)
            editors.put(id, newEditor)
            settingPanel.add(newEditor.panel)
        }
        return showEditor(editors.getValue(id))
    }

    private val settingsPanel by lazy { JPanel(BorderLayout()) }

    private fun showEditor(editor: FormContainer) {
        // Hides the previous form rather than removing it, so its panel and components stay in
        // place.
        activeEditor?.panel?.isVisible = false

        settingPanel.add(editor.panel, BorderLayout.CENTER)
        editor.panel.isVisible = true
        activeEditor = editor
        settingPanel.revalidate()
        settingPanel.repaint()
    }

    private fun createSplitter(leftPanelContents: JComponent, rightPanelContents: JComponent, configKey: String, width: Int = 10): JBSplitter {
        val navigationPanel: JPanel = JPanel(BorderLayout()).apply {
            background = JBColor.background()
            add(leftPanelContents, BorderLayout.CENTER)
        }

        val contextInformationPanel: JPanel = JPanel(BorderLayout()).apply {
            background = JBColor.background()
            add(rightPanelContents, BorderLayout.CENTER)
        }

        val navigationSplitter: JBSplitter = JBSplitter(false).apply {
            firstComponent = navigationPanel
            secondComponent = contextInformationPanel
            dividerWidth = width
            // Loads the saved divider position for this key and stores later changes under it.
            setAndLoadSplitterProportionKey(configKey)
        }

        return navigationSplitter
    }
}
