/*
 * Checks that the dashboard's Start Server button stores the dev server command in the project's
 * ProcessCommandsSettings only once, even after two clicks.
 */
package com.selvotec.plugin.toolwindow.dashboard

import com.intellij.openapi.components.service
import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.toolwindow.processes.settings.ProcessCommandsSettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Container
import javax.swing.JButton

class DashboardPanelTest {
    /**
     * Walks the component tree recursively and collects every JButton, including those nested in
     * inner containers.
     */
    private fun Container.buttons(): List<JButton> = components.flatMap { listOfNotNull(it as? JButton) + ((it as? Container)?.buttons() ?: emptyList()) }

    @Test
    fun `Start Server runs the saved dev server, adding it to the processes once`() {
        val settings = EmptyLaravelProject.settings()
        val start = DashboardPanel(settings).buttons().first { it.text == "Start Server" }
        start.doClick()
        // A second click must not add a duplicate entry.
        start.doClick()
        assertEquals(listOf("Dev server: serve"), settings.project.service<ProcessCommandsSettings>().getAll().map { "${it.label}: ${it.command}" })
    }
}
