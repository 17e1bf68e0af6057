package com.selvotec.plugin.toolwindow.dashboard.sections

import com.intellij.util.ui.JBUI
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JPanel

/**
 * One block of the dashboard. Subclasses implement [populate] and hand the
 * resulting panel to the callback, which replaces the content of [body].
 */
abstract class DashboardSection : JPanel() {

    /**
     * alignmentX 0 keeps the body left-aligned inside the vertical BoxLayout.
     */
    protected val body: JPanel = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        alignmentX = 0f
    }

    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        border = BorderFactory.createCompoundBorder(
            JBUI.Borders.customLineBottom(JBUI.CurrentTheme.ToolWindow.borderColor()),
            JBUI.Borders.empty(12)
        )
        alignmentX = 0f
        // The width is scaled by JBUI for HiDPI.
        minimumSize = JBUI.size(400, 0)
        preferredSize = JBUI.size(400, 0)

        add(body)
    }

    /**
     * Asks [populate] for new content and swaps the rendered body with it.
     */
    fun rebuild() {
        // Each call replaces the whole body content.
        populate { pane ->
            body.removeAll()
            body.add(pane)
            // Swing does not re-layout after children change, so revalidate runs before repaint.
            body.revalidate()
            body.repaint()
        }
    }

    /**
     * Builds this section's content and passes the finished panel to [callback].
     */
    protected abstract fun populate(callback: (JPanel) -> Unit)
}
