/*
 * Renders table cells as a masked value with show and copy buttons, and makes those buttons
 * clickable even though renderer components receive no mouse events of their own. One
 * EnvironmentValuePanel is cached per row index and reused while the row shows the same text. The
 * table's mouse events must be passed to handleMouseEvent. It converts table coordinates to cell
 * coordinates and hands them to the cached panel. The panel hit-tests its buttons by their last
 * laid-out bounds. Reveal state lives in the cached panel, so it persists across repaints until
 * the row's text changes.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Point
import java.awt.datatransfer.StringSelection
import java.awt.event.MouseEvent

import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

class EnvironmentValueCellRenderer: TableCellRenderer {
    /**
     * Keyed by row index. An entry is replaced when the row's text no longer matches, which resets
     * its reveal state.
     */
    private val panels = mutableMapOf<Int, EnvironmentValuePanel>()

    override fun getTableCellRendererComponent(
        table: JTable,
        value: Any?,
        isSelected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ): Component {
        // A null cell value is rendered as an empty string.
        val text = value?.toString() ?: ""
        val valuePanel = panels[row]?.takeIf { it.hasValue(text) } ?: EnvironmentValuePanel(text).also { panels[row] = it }
        valuePanel.updateSelected(isSelected)
        return valuePanel
    }

    fun handleMouseEvent(table: JBTable, e: MouseEvent) {
        val row = table.rowAtPoint(e.point)
        val col = table.columnAtPoint(e.point)

        // Only column 1 has button panels. Clicks outside any row give a row of -1 and are
        // ignored.
        if (row < 0 || col != 1) {
            return
        }

        val cellRect = table.getCellRect(row, col, false)
        // No panel exists until the row has been rendered at least once.
        val panel = getPanel(row) ?: return

        // Example: a cell starting at x=200 and a click at x=350 give x=150 inside the cell.
        val relativePoint = Point(e.x - cellRect.x, e.y - cellRect.y)

        panel.handleClick(relativePoint, e.id == MouseEvent.MOUSE_RELEASED, table, e.point)
        // Repaints so the renderer draws the panel's new field, icon or tooltip state.
        table.repaint()
    }

    private fun getPanel(row: Int): EnvironmentValuePanel? {
        return panels[row]
    }

    private class EnvironmentValuePanel(
        private val actualValue: String
    ) : JPanel(BorderLayout()) {
        /**
         * Never given actualValue. The real text lives only in textField and in the clipboard
         * copy.
         */
        private val passwordField = JBPasswordField().apply {
            passwordIsStored = true
        }
        private val textField = JBTextField(actualValue)
        private val showButton: JButton
        private val copyButton: JButton
        private var isRevealed = false

        private val buttonsPanel: JPanel

        init {
            passwordField.isEditable = false
            textField.isEditable = false
            
            isOpaque = true
            showButton = JButton(AllIcons.Actions.Show)
            copyButton = JButton(AllIcons.Actions.Copy)
            
            showButton.toolTipText = "Show value"
            copyButton.toolTipText = "Copy value to clipboard"
            
            showButton.isContentAreaFilled = false
            copyButton.isContentAreaFilled = false
            showButton.isBorderPainted = false
            copyButton.isBorderPainted = false
            
            showButton.isFocusable = false
            copyButton.isFocusable = false
            
            // Setting the same minimum, preferred and maximum sizes stops BoxLayout from
            // stretching or shrinking the buttons.
            val buttonSize = Dimension(24, 20)
            showButton.preferredSize = buttonSize
            showButton.minimumSize = buttonSize
            showButton.maximumSize = buttonSize
            
            copyButton.preferredSize = buttonSize
            copyButton.minimumSize = buttonSize
            copyButton.maximumSize = buttonSize
            
            buttonsPanel = JPanel().apply {
                isOpaque = false
                layout = BoxLayout(this, BoxLayout.X_AXIS)
                add(showButton)
                add(javax.swing.Box.createHorizontalStrut(2))
                add(copyButton)
            }
            buttonsPanel.border = JBUI.Borders.emptyRight(4)

            
            // Starts masked; togglePasswordVisibility swaps which field sits in the centre.
            add(passwordField, BorderLayout.CENTER)
            add(buttonsPanel, BorderLayout.EAST)
        }
        
        /**
         * Decides whether the cached panel can be reused for a row's current text.
         */
        fun hasValue(value: String): Boolean = value == actualValue

        fun updateSelected(isSelected: Boolean) {
            val bgColor = if (isSelected) {
                UIUtil.getTableSelectionBackground(true)
            } else {
                UIUtil.getTableBackground()
            }
            background = bgColor
            
            // Colours both fields, since either one may be swapped into view later.
            passwordField.background = bgColor
            textField.background = bgColor
        }
        
        fun handleClick(point: Point, isRelease: Boolean, table: JBTable, tablePoint: Point) {
            // Acts only on mouse release, so a press-and-release pair triggers one action.
            if (!isRelease) return

            val buttonsBounds = buttonsPanel.bounds
            if (buttonsBounds.contains(point)) {
                // Button bounds are relative to buttonsPanel, so the cell-relative point is
                // shifted into its coordinates first. The bounds are only meaningful after the
                // panel has been laid out by rendering.
                val buttonsX = point.x - buttonsBounds.x
                val buttonsY = point.y - buttonsBounds.y

                val showBounds = showButton.bounds
                val copyBounds = copyButton.bounds

                when {
                    showBounds.contains(buttonsX, buttonsY) -> togglePasswordVisibility()
                    copyBounds.contains(buttonsX, buttonsY) -> {
                        // Copy to clipboard
                        val clipboard = CopyPasteManager.getInstance()
                        clipboard.setContents(StringSelection(actualValue))
                        showCopiedNotification(table, tablePoint)
                    }
                }
            }
        }
        
        private fun togglePasswordVisibility() {
            isRevealed = !isRevealed
            
            // Removes the field currently shown and adds the other, keeping exactly one field in
            // the centre.
            remove(if (isRevealed) passwordField else textField)
            add(if (isRevealed) textField else passwordField, BorderLayout.CENTER)
            
            showButton.icon = if (isRevealed) AllIcons.Actions.Close else AllIcons.Actions.Show
            showButton.toolTipText = if (isRevealed) "Hide value" else "Show value"
            
            revalidate()
            repaint()
        }
        
        private fun showCopiedNotification(table: JBTable, point: Point) {
            val popup = JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(
                "Copied to clipboard", null,
                UIUtil.getToolTipBackground(),
                null
            ).setFadeoutTime(1000).createBalloon()

            // Anchored at the click point in table coordinates. The balloon fades out after 1000
            // ms.
            popup.show(RelativePoint(table, point), Balloon.Position.below)
        }
    }
}
