/*
 * Draws each environment in the Laravel Cloud list as a two-row cell. The top row has the bold
 * name and its environment status. The bottom row has the owner and relative last-deploy time,
 * plus a coloured deployment badge. Every call builds a fresh panel tree instead of reusing a
 * component, and a selected row takes the list's selection colours for background and text. Both
 * helpers make small, bold, padded labels, but only the deployment badge takes its colours from
 * the status's labelColors.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.selvotec.plugin.toolwindow.laravelCloud.model.DeploymentStatus
import com.selvotec.plugin.toolwindow.laravelCloud.model.Environment
import com.selvotec.plugin.toolwindow.laravelCloud.model.EnvironmentStatus
import com.selvotec.plugin.toolwindow.laravelCloud.util.toRelativeTime

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.FlowLayout
import java.awt.Font

import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer
import javax.swing.border.EmptyBorder

class EnvironmentCellRenderer : ListCellRenderer<Environment> {

    override fun getListCellRendererComponent(
        list: JList<out Environment>,
        value: Environment,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean
    ): Component {
        val panel = JPanel(BorderLayout(0, 2)).apply {
            accessibleContext.accessibleName = "Laravel Cloud Environment List Cell"
            border = EmptyBorder(JBUI.insets(8, 10))
        }

        val bg = if (isSelected) list.selectionBackground else list.background
        val fg = if (isSelected) list.selectionForeground else list.foreground
        // Secondary text is dimmed only when the row is unselected; on a selected row it uses the
        // selection foreground so it stays readable on the selection background.
        val secondaryFg = if (isSelected) list.selectionForeground else UIUtil.getLabelDisabledForeground()

        panel.background = bg

        // Top row: name + environment status
        val topRow = JPanel(BorderLayout(6, 0)).apply {
            isOpaque = false
        }

        val nameLabel = JBLabel(value.name).apply {
            foreground = fg
            font = list.font.deriveFont(Font.BOLD)
        }

        // Environment status label, shown to the right of the environment name
        val statusPanel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
            // The environment status label gets the row's secondary text colour and background,
            // unlike the deployment badge.
            add(createStatusLabel(value.status, secondaryFg, bg))
        }

        topRow.add(nameLabel, BorderLayout.CENTER)
        topRow.add(statusPanel, BorderLayout.EAST)

        // Bottom row: owner name + time since last deploy + deployment status
        val bottomRow = JPanel(BorderLayout(0, 0)).apply {
            isOpaque = false
        }

        // The owner comes first. With an owner but no deploy time the text is the owner name, then
        // "  ·  No information". Without an owner only the relative time is shown, and with
        // neither it is just "No information".
        val infoText = when {
            value.ownerName != null -> {
                val lastDeploy = value.lastDeployedAt?.toRelativeTime() ?: "No information"
                "${value.ownerName}  ·  $lastDeploy"
            }
            value.lastDeployedAt != null -> value.lastDeployedAt?.toRelativeTime() ?: "No information"
            else -> "No information"
        }

        val infoLabel = JBLabel(infoText).apply {
            foreground = secondaryFg
            // One point smaller than the list font, so a 13-point list font gives 12-point info
            // text.
            font = list.font.deriveFont(list.font.size - 1f)
        }

        bottomRow.add(infoLabel, BorderLayout.WEST)
        bottomRow.add(createDeploymentStatusBadge(value.deploymentStatus), BorderLayout.EAST)


        panel.add(topRow, BorderLayout.NORTH)
        panel.add(bottomRow, BorderLayout.SOUTH)

        return panel
    }

    private fun createDeploymentStatusBadge(deploymentStatus: DeploymentStatus): JBLabel {
        return JBLabel(deploymentStatus.displayName).apply {
            // Derived from the label's own default font, not the list font, and two points
            // smaller.
            font = font.deriveFont(Font.BOLD, font.size - 2f)
            border = JBUI.Borders.empty(2, 6)
            isOpaque = true
            deploymentStatus.labelColors.apply(this)
        }
    }

    private fun createStatusLabel(status: EnvironmentStatus, fg: java.awt.Color, bg: java.awt.Color): JBLabel {
        return JBLabel(status.displayName).apply {
            font = font.deriveFont(Font.BOLD, font.size - 2f)
            border = JBUI.Borders.empty(2, 6)
            isOpaque = true
            foreground = fg
            background = bg
        }
    }
}
