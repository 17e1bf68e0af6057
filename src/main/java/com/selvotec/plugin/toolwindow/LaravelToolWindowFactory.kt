/*
 * Builds the content of the Laravel tool window as four tabs in the order Dashboard, Logs,
 * Processes, Laravel Cloud. Each tab is wrapped in a Content and added to the window's content
 * manager. Three tabs register their panel as the content's disposer; the dashboard has none.
 */
package com.selvotec.plugin.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.ContentFactory
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.toolwindow.dashboard.DashboardPanel
import com.selvotec.plugin.toolwindow.laravelCloud.ui.LaravelCloudPanel
import com.selvotec.plugin.toolwindow.logViewer.ui.LogViewerProviderPanel
import com.selvotec.plugin.toolwindow.processes.ui.ProcessesPanel
import javax.swing.JComponent

/** The "Laravel" tool window; other code finds its tabs by their names ("Processes", "Laravel Cloud"). */
class LaravelToolWindowFactory : ToolWindowFactory, DumbAware {
    /**
     * The dashboard, log viewer and processes panels share the project's LaravelIdeaSettings
     * instance, while the cloud panel takes the project itself.
     */
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        val settings = LaravelIdeaSettings.getInstance(project)
        val logViewer = LogViewerProviderPanel(settings)
        val processes = ProcessesPanel(settings)
        val cloud = LaravelCloudPanel(project)

        addTab(toolWindow, DashboardPanel(settings), "Dashboard", null)
        // The log viewer supplies a separate component for display but is itself the disposer.
        addTab(toolWindow, logViewer.getComponent(), "Logs", logViewer)
        addTab(toolWindow, processes, "Processes", processes)
        addTab(toolWindow, cloud, "Laravel Cloud", cloud)
    }

    private fun addTab(toolWindow: ToolWindow, component: JComponent, name: String, disposer: Disposable?) {
        val content = ContentFactory.getInstance().createContent(component, name, false)
        // A disposer is attached only when non-null, so the content releases that panel when it is
        // disposed.
        disposer?.let(content::setDisposer)
        toolWindow.contentManager.addContent(content)
    }
}
