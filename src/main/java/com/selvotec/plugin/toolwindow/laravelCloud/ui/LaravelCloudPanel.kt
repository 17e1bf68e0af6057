/*
 * Shows one of three views for Laravel Cloud environments: a setup prompt, a loading label, or a
 * list/detail split. The choice follows status callbacks from an EnvironmentsViewModel. Each view
 * switch empties the panel first and disposes the child panels the previous view created. The
 * setup button stores the credentials returned by the dialog, and the model then reloads.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.selvotec.plugin.toolwindow.laravelCloud.ui.model.EnvironmentsViewModel
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JPanel

class LaravelCloudPanel(private val project: Project) : JPanel(BorderLayout()), EnvironmentsViewModel.OnStatusChanged, Disposable {
    private val model: EnvironmentsViewModel = EnvironmentsViewModel(project)

    /**
     * Disposable child panels owned by the current view. They are disposed and cleared whenever
     * the view changes or the panel is disposed.
     */
    private val children = mutableListOf<Disposable>()

    init {
        // The listener is registered before init() so statuses raised during init are not missed;
        // until one arrives, the setup view is shown.
        model.addListener(this)
        showSetupUI()
        model.init()
    }

    fun updateEnvironments() {
        model.loadEnvironments()
    }

    private fun showLoading() {
        clearPanel()

        val centerPanel = JPanel(FlowLayout(FlowLayout.CENTER))
        centerPanel.border = JBUI.Borders.emptyTop(40)
        centerPanel.add(JBLabel("Loading..."))
        add(centerPanel, BorderLayout.CENTER)
        // After components are swapped, revalidate and repaint make Swing lay out and redraw the
        // new content.
        revalidate()
        repaint()
    }

    private fun showSetupUI() {
        clearPanel()

        val centerPanel = JPanel(FlowLayout(FlowLayout.CENTER))
        centerPanel.border = JBUI.Borders.emptyTop(40)

        val innerPanel = JPanel()
        innerPanel.layout = BoxLayout(innerPanel, BoxLayout.Y_AXIS)

        val label = JBLabel("Laravel Cloud is not configured yet.")
        label.font = label.font.deriveFont(Font.PLAIN, 14f)
        label.alignmentX = CENTER_ALIGNMENT
        innerPanel.add(label)

        innerPanel.add(Box.createVerticalStrut(12))

        val button = JButton("Set up API Key")
        button.alignmentX = CENTER_ALIGNMENT
        button.addActionListener {
            val dialog = LaravelCloudCredentialsDialog()
            dialog.showDialog(project) { token, applications ->
                model.setApiTokenAndApplication(token, applications.first())
                model.loadEnvironments()
            }
        }
        innerPanel.add(button)

        centerPanel.add(innerPanel)
        add(centerPanel, BorderLayout.CENTER)
        revalidate()
        repaint()
    }

    private fun showEnvironmentsUI() {
        clearPanel()

        val listPanel = EnvironmentListPanel(project, model)
        val detailPanel = EnvironmentDetailPanel(model)
        children.add(listPanel)
        children.add(detailPanel)

        // false gives a side-by-side split, with the list taking 35% of the width.
        val splitter = OnePixelSplitter(false, 0.35f).apply {
            firstComponent = listPanel
            secondComponent = detailPanel
        }

        add(splitter, BorderLayout.CENTER)
        revalidate()
        repaint()
    }

    override fun onStatusChanged(status: EnvironmentsViewModel.Status) {
        when (status) {
            EnvironmentsViewModel.Status.LOADING -> showLoading()
            EnvironmentsViewModel.Status.NOT_CONFIGURED -> showSetupUI()
            EnvironmentsViewModel.Status.READY -> showEnvironmentsUI()
        }
    }

    /**
     * Unregisters first so no later status callback rebuilds views during teardown.
     */
    override fun dispose() {
        model.removeListener(this)
        children.forEach(Disposable::dispose)
        children.clear()
    }

    /**
     * Children are disposed before their Swing components are removed.
     */
    private fun clearPanel() {
        children.forEach(Disposable::dispose)
        children.clear()
        removeAll()
    }
}
