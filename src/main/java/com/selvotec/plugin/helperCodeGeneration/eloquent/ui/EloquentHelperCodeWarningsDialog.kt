/*
 * Shows the report from a models-generation run. The dialog lists classes that could be made
 * abstract, each with a link that does it, and then the warning lines in a scroll pane, with a
 * left-side button that opens the tables dialog. The init() call asks for the centre panel, and
 * the lazy panel is built at that point. Clicking a link looks the class up through PhpIndex and
 * changes it inside a write command. On success, a callback hides that row, and the shared counter
 * currentOpenedAbstractModels hides the heading once the last row is gone.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.makeClassAbstract
import com.selvotec.plugin.common.threading.runWriteCommand
import com.selvotec.plugin.extension.notifications.showNotificationError
import com.selvotec.plugin.extension.notifications.showNotificationInfo
import com.selvotec.plugin.helperCodeGeneration.eloquent.ModelsGenerationResult
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JPanel

class EloquentHelperCodeWarningsDialog(
    val project: Project,
    val report: ModelsGenerationResult.Report,
) : DialogWrapper(project, true) {

    /**
     * Each click opens a new tables dialog over the report's tables and leaves this dialog open.
     */
    private val showTablesAction = object : DialogWrapperAction("Show Tables") {
        override fun doAction(e: ActionEvent) {
            EloquentHelperCodeTablesDialog(project, report.tables).show()
        }
    }

    /**
     * The panel is built on first access, which happens when init() requests the centre panel.
     */
    private val panel: JPanel by lazy { makeCenterPanel() }
    /**
     * The section heading is kept as a field because both makeCenterPanel and every row's success
     * callback use it, and the callback hides it.
     */
    private val abstractModelsLabel by lazy {
        JBLabel("<html>Some of your models are just a base class for others.<br>Better to mark them as abstract.</html>")
    }
    /**
     * Counts the abstract-model rows still visible, starting from the number of candidate classes.
     */
    private var currentOpenedAbstractModels = report.possibleAbstractModels.size

    init {
        init()

        setTitle("Helper Code Warnings")
        rootPane.minimumSize = Dimension(400, 300)
    }

    override fun createCenterPanel(): JComponent = panel

    private fun makeCenterPanel(): JPanel {
        val panel = JPanel()
        val layout = GroupLayout(panel)
        panel.layout = layout

        val components = mutableListOf<JComponent>()

        if (report.possibleAbstractModels.isNotEmpty()) {
            components += abstractModelsLabel

            for (className in report.possibleAbstractModels) {
                val rowPanel = createAbstractModelRow(className)
                components += rowPanel
            }

            // This runs only when at least one row was added, so last() always finds one, and the
            // bottom border separates this section from the warnings.
            components.last().border = JBUI.Borders.emptyBottom(15)
        }

        if (report.warnings.isNotEmpty()) {
            val warningsLabel = JBLabel("Warnings:")
            components.add(warningsLabel)

            val warningsText = "<html>" + report.warnings.joinToString("<br>") + "</html>"
            val warningsContent = JBLabel(warningsText)

            val scrollPanel = JPanel(BorderLayout())
            // NORTH keeps a short warnings label at the top of the scroll area instead of
            // stretching it to fill the viewport.
            scrollPanel.add(warningsContent, BorderLayout.NORTH)

            val scrollPane = JBScrollPane(scrollPanel)
            // A fixed preferred size keeps a long warning list inside a scroll pane instead of
            // growing the dialog.
            scrollPane.preferredSize = Dimension(500, 400)
            components.add(scrollPane)
        }

        // Setup horizontal layout
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
                components.forEach { addComponent(it) }
            }
        )

        // Setup vertical layout
        layout.setVerticalGroup(
            layout.createSequentialGroup().apply {
                // Consecutive components get a 5-pixel gap, with none above the first, and when
                // both lists are empty the panel stays blank.
                components.forEachIndexed { index, component ->
                    if (index > 0) {
                        addGap(5)
                    }
                    addComponent(component)
                }
            }
        )

        return panel
    }

    private fun createAbstractModelRow(classFqn: String): JPanel {
        val rowPanel = JPanel()
        val rowLayout = GroupLayout(rowPanel)
        rowPanel.layout = rowLayout

        val label = JBLabel(classFqn)

        val actionLink = ActionLink("Make class abstract").apply {
            addActionListener {
                // This callback runs only after the class has actually been changed, so rows for
                // classes that failed or were skipped stay visible.
                makeClassAbstract(classFqn) {
                    showNotificationInfo(project, "Class made abstract", "Class $classFqn made abstract")

                    rowPanel.isVisible = false

                    // With 2 rows, the first success drops the counter from 2 to 1, and the second
                    // finds 1 and hides the heading without decrementing.
                    if (currentOpenedAbstractModels <= 1) {
                        abstractModelsLabel.isVisible = false
                    } else {
                        currentOpenedAbstractModels--
                    }
                }
            }
        }

        // Setup horizontal layout for row
        rowLayout.setHorizontalGroup(
            rowLayout.createSequentialGroup()
                .addComponent(label)
                .addGap(10)
                .addComponent(actionLink)
        )

        // Setup vertical layout for row
        rowLayout.setVerticalGroup(
            rowLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(label)
                .addComponent(actionLink)
        )

        return rowPanel
    }

    /**
     * A missing class or one that is already abstract only produces a notification and returns, so
     * the callback never runs.
     */
    private fun makeClassAbstract(classFqn: String, successCallback: () -> Unit) {
        val phpIndex = PhpIndex.getInstance(project)
        val phpClass = phpIndex.getClassByFQNFiltered(classFqn)

        if (phpClass == null) {
            showNotificationError(project, "Class not found", "Class $classFqn not found")
            return
        }

        if (phpClass.isAbstract) {
            showNotificationInfo(project, "Already abstract", "Class $classFqn is already abstract")
            return
        }

        // The edit happens inside a write command with this name, and the success callback is
        // passed on to the class-level helper, which decides when to call it.
        runWriteCommand(project, "Make class abstract") {
            phpClass.makeClassAbstract(successCallback)
        }
    }

    override fun createActions(): Array<out Action> {
        return arrayOf(okAction)
    }

    override fun createLeftSideActions(): Array<out Action> {
        // The Show Tables button is placed on the left side, apart from OK.
        return arrayOf(showTablesAction)
    }

    override fun getPreferredSize(): Dimension {
        return Dimension(600, 400)
    }

    /**
     * DialogWrapper remembers this dialog's size and position under this key.
     */
    override fun getDimensionServiceKey(): String = "laravel-idea:helperCodeGeneration.warnings3"
}
