/*
 * Lets the user pick one of the registered Artisan command runners, then stores the pick as the
 * project default together with a "don't ask again" flag. showAndGetRunner is the entry point. It
 * returns the stored default without showing anything when there is nothing to choose or the flag
 * is set; otherwise it shows the dialog and saves the choice on OK. makeOkAction wraps that flow
 * in a Swing action for other run dialogs.
 */
package com.selvotec.plugin.integrations.terminal.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.misc.console.run.ArtisanCommandRunner
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JComponent

/** Asks how to run an Artisan command (unless the user chose not to be asked); the choice becomes the default runner. */
class ChooseArtisanRunnerDialog(private val project: Project, title: String) :
    PositionAndWidthBasedDialog(project, "choose_artisan_runner") {

    /**
     * Read once per dialog. Both the combo box choices and the skip check in showAndGetRunner use
     * this list.
     */
    private val runners = ExtensionPoints.instance.artisanCommandRunners

    private val runnerComboBox = ComboBox(runners.toTypedArray()).apply {
        renderer = SimpleListCellRenderer.create<ArtisanCommandRunner> { label, runner, _ -> label.text = runner?.displayName }
        selectedItem = ArtisanCommandRunner.getDefaultRunner(project)
    }

    private val dontAskCheckBox = JBCheckBox("Don't ask again")

    init {
        this.title = title
        setOKButtonText("Run")
        // The fields above are initialized before init() builds the center panel from them.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val container = createFormContainer()
        container.addField(JBLabel("Run Artisan command"), runnerComboBox)
        container.addComponent(dontAskCheckBox)
        return container.panel
    }

    override fun getPreferredFocusedComponent(): JComponent = runnerComboBox

    fun showAndGetRunner(): ArtisanCommandRunner? {
        // With zero or one runner there is no choice to offer, so the stored default is returned
        // as is.
        if (runners.size <= 1 || ArtisanCommandRunner.isDontAskRunner(project)) {
            return ArtisanCommandRunner.getDefaultRunner(project)
        }
        // Cancel returns null and leaves both the stored default and the flag unchanged.
        if (!showAndGet()) return null

        // An empty selection also returns null and saves nothing.
        val runner = runnerComboBox.selectedItem as? ArtisanCommandRunner ?: return null
        ArtisanCommandRunner.setDefaultRunner(project, runner.id)
        // The dialog only appears while the flag is off, so this call either keeps it off or turns
        // it on.
        ArtisanCommandRunner.setDontAskRunner(project, dontAskCheckBox.isSelected)
        return runner
    }

    companion object {
        /** The OK action of a run dialog: asks for the runner, then hands it to [onRunner]. */
        fun makeOkAction(project: Project, onRunner: (ArtisanCommandRunner) -> Unit): Action =
            object : AbstractAction("Run") {
                override fun actionPerformed(e: ActionEvent?) {
                    // A null result, from Cancel or an empty selection, means onRunner is not
                    // called.
                    ChooseArtisanRunnerDialog(project, "Run Artisan Command").showAndGetRunner()?.let(onRunner)
                }
            }
    }
}
