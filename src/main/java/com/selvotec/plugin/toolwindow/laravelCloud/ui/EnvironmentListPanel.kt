/*
 * Shows the application's environments as a single-selection list under a header with a title, the
 * application name, and configure and reload buttons. The panel registers itself with
 * EnvironmentsViewModel at the end of construction and unregisters in dispose. New data arrives
 * through onEnvironmentsChanged, which edits the existing list model in place so it matches the
 * new order. User picks travel the other way: the selection listener passes them to
 * model.selectEnvironment.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.selvotec.plugin.toolwindow.laravelCloud.model.Environment
import com.selvotec.plugin.toolwindow.laravelCloud.ui.model.EnvironmentsViewModel

import java.awt.BorderLayout
import java.awt.Font
import java.util.Collections

import javax.swing.BoxLayout
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.ListSelectionModel
import javax.swing.border.MatteBorder

/**
 * Acts as both the view and a model listener. Registration is the last step of init, so any
 * callback arrives after the header and list exist.
 */
class EnvironmentListPanel(
    private val project: Project,
    private val model: EnvironmentsViewModel
) : JPanel(BorderLayout()), EnvironmentsViewModel.OnEnvironmentsChanged,
    EnvironmentsViewModel.OnEnvironmentSelected, Disposable {
    /**
     * Backing store for environmentList. onEnvironmentsChanged edits it element by element rather
     * than replacing it.
     */
    private val listModel = DefaultListModel<Environment>()

    private val environmentList: JBList<Environment> = JBList(listModel)

    init {
        buildHeader()
        buildList()
        model.addListener(this)
    }


    private fun buildHeader() {
        val header = JPanel(BorderLayout())
        // Draws one line along the bottom edge only, separating the header from the list.
        header.border = MatteBorder(0, 0, 1, 0, JBColor.border())

        val titlePanel = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.LINE_AXIS)
            border = JBUI.Borders.empty(10, 12, 12, 8)
            isOpaque = false
        }

        val title = JBLabel("Environments").apply {
            font = UIUtil.getLabelFont().deriveFont(Font.BOLD, 14f)
        }
        // Read once while building, so the subtitle does not follow later changes to
        // applicationName. A null name shows the fallback text.
        val applicationName = model.applicationName ?: "Unknown Application"

        val subtitleLabel = JBLabel(applicationName).apply {
            foreground = UIUtil.getLabelDisabledForeground()
            font = UIUtil.getLabelFont().deriveFont(12f)
        }

        titlePanel.add(title)
        titlePanel.add(javax.swing.Box.createHorizontalStrut(10))
        titlePanel.add(subtitleLabel)

        val reloadButton = JButton(com.intellij.icons.AllIcons.Actions.BuildLoadChanges).apply {
            preferredSize = JBUI.size(34, 34)
            maximumSize = JBUI.size(34, 34)
            isBorderPainted = false
            isContentAreaFilled = false
            toolTipText = "Reload"
            // Only asks the model to load again; this handler does not touch the list.
            addActionListener { this@EnvironmentListPanel.model.loadEnvironments() }
        }
        val configButton = JButton(com.intellij.icons.AllIcons.General.GearPlain).apply {
            preferredSize = JBUI.size(34, 34)
            maximumSize = JBUI.size(34, 34)
            isBorderPainted = false
            isContentAreaFilled = false
            toolTipText = "Configure"
            addActionListener {
                LaravelCloudConfigureDialog(project, this@EnvironmentListPanel.model).showDialog()
            }
        }
        val buttonsPanel = JPanel().apply {
            // A width of 74 holds the two 34-pixel buttons side by side.
            preferredSize = JBUI.size(74, 34)
            minimumSize = JBUI.size(0, 0)
            layout = BoxLayout(this, BoxLayout.LINE_AXIS)
            border = JBUI.Borders.empty()
            isOpaque = false


            add(configButton)
            add(reloadButton)
        }

        header.add(titlePanel, BorderLayout.WEST)
        header.add(buttonsPanel, BorderLayout.EAST)
        add(header, BorderLayout.NORTH)
    }


    private fun buildList() {
        environmentList.cellRenderer = EnvironmentCellRenderer()
        environmentList.selectionMode = ListSelectionModel.SINGLE_SELECTION
        // The value -1 makes each row take its height from the renderer's preferred size instead
        // of one fixed height.
        environmentList.fixedCellHeight = -1

        environmentList.addListSelectionListener { e ->
            if (!e.valueIsAdjusting) {
                model.selectEnvironment(environmentList.selectedValue)
            }
        }

        val scrollPane = JBScrollPane(environmentList)
        add(scrollPane, BorderLayout.CENTER)
    }

    override fun dispose() {
        model.removeListener(this)
    }

    /**
     * Syncs the list with the new order by id. Example: the list holds [A,B,C] and the update is
     * [C,A]. B is removed, giving [A,C]. C is found at 1, replaced, then moved to 0, giving [C,A].
     * A is then already at 1.
     */
    override fun onEnvironmentsChanged(environments: List<Environment>) {
        val newById = environments.associateBy { it.id }

        // Copies the elements first, so removing from listModel does not disturb the iteration.
        Collections.list(listModel.elements())
            .filter { it.id !in newById }
            .forEach { listModel.removeElement(it) }

        environments.forEachIndexed { newIndex, env ->
            // Current position of this environment in the list, looked up after earlier moves
            val oldIndex = (0 until listModel.size).firstOrNull { listModel[it].id == env.id }
            // Replaces the stored object with the incoming one even when its position is already
            // right, so changed fields show up.
            if (oldIndex != null && oldIndex < listModel.size && listModel[oldIndex].id == env.id) {
                listModel.setElementAt(env, oldIndex)
                if (oldIndex == newIndex) return@forEachIndexed // order ok
                if (newIndex < listModel.size) {
                    listModel.remove(oldIndex)
                    listModel.add(newIndex, env)
                }
            } else {
                if (newIndex < listModel.size) {
                    listModel.add(newIndex, env)
                } else {
                    listModel.addElement(env)
                }
            }
        }

        // Gives -1 when the model has no selection or its selected id is not in the update.
        // Indices from environments fit listModel because both now share one order.
        environmentList.selectedIndex = environments.indexOfFirst {
            it.id == model.selectedEnvironment?.id
        }
    }

    override fun onEnvironmentSelected(environment: Environment?) {
    }



}
