/*
 * Shows a form with an application combo box, an API token button and a Disconnect action. The
 * combo box fills asynchronously from viewModel.getApplications, and OK applies the selected
 * application to the view model. Changing the token or disconnecting updates the view model
 * directly and closes with the cancel code, so showDialog then applies nothing further.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import com.selvotec.plugin.common.threading.runNetworkCallThenUi
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.toolwindow.laravelCloud.model.Application
import com.selvotec.plugin.toolwindow.laravelCloud.settings.LaravelCloudSettings
import com.selvotec.plugin.toolwindow.laravelCloud.ui.model.EnvironmentsViewModel
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent

/** Configures the Laravel Cloud tab: the application whose environments are shown, the API key, or disconnecting. */
class LaravelCloudConfigureDialog(
    private val project: Project,
    private val viewModel: EnvironmentsViewModel,
) : DialogWrapper(project) {

    private val settings = LaravelCloudSettings.getInstance(project)

    /**
     * Stays disabled until applications arrive, and the renderer shows each application's name.
     */
    private val applicationComboBox = ComboBox<Application>().apply {
        renderer = SimpleListCellRenderer.create<Application> { label, application, _ -> label.text = application?.name }
        isEnabled = false
    }

    /**
     * This block is declared after the fields, so the combo box already exists when init builds
     * the center panel.
     */
    init {
        title = "Configure Laravel Cloud"
        // DialogWrapper builds its UI only once init is called.
        init()
        loadApplications()
    }

    private fun loadApplications() {
        runNetworkCallThenUi({ viewModel.getApplications() }) { applications ->
            applications.forEach { applicationComboBox.addItem(it) }
            // Preselects the application whose id matches the stored one; with no match, nothing
            // is selected.
            applicationComboBox.selectedItem = applications.firstOrNull { it.id == settings.getApplicationId() }
            // An empty result keeps the combo box disabled.
            applicationComboBox.isEnabled = applications.isNotEmpty()
        }
    }

    override fun createCenterPanel(): JComponent {
        val container = createFormContainer {
            it.minimumSize = Dimension(400, 0)
        }
        container.addField(JBLabel("Application"), applicationComboBox)
        // The button shows the stored token description, or Change... when there is none.
        container.addField(JBLabel("API token"), JButton(settings.state.tokenDescription ?: "Change...").apply {
            addActionListener {
                LaravelCloudCredentialsDialog().showDialog(project) { token, applications ->
                    viewModel.setApiTokenAndApplication(token, applications.first())
                    viewModel.loadEnvironments()
                    // Closing with the cancel code makes showAndGet return false, so showDialog
                    // does not overwrite the application just set.
                    close(CANCEL_EXIT_CODE)
                }
            }
        })
        return container.panel
    }

    override fun createLeftSideActions(): Array<Action> = arrayOf(
        object : DialogWrapperAction("Disconnect") {
            override fun doAction(e: ActionEvent?) {
                viewModel.clear()
                close(CANCEL_EXIT_CODE)
            }
        }
    )

    fun showDialog() {
        if (!showAndGet()) return
        // With nothing selected, OK leaves the view model unchanged.
        val application = applicationComboBox.selectedItem as? Application ?: return
        viewModel.changeApplication(application)
    }
}
