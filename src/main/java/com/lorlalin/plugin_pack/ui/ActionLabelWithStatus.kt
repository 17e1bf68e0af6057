/*
 * A label shows linkName as an HTML link that is underlined while hovered, and can replace it with
 * a plain, red or green status message. Showing a status drops the hand cursor and the hover
 * listener, so hovering no longer brings back the link text.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.ui.components.JBLabel

import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class ActionLabelWithStatus(
        private val linkName: String,
) : JBLabel(linkName) {
    val format = "<html><a href=\"\">%s</a></html>"
    val formatU = "<html><a href=\"\"><u>%s</u></a></html>"

    private fun applyLinkFormat(formatString: String) {
        val s = String.format(formatString, linkName)
        text = s
    }

    /**
     * This is declared above init so it is already built when init registers it.
     */
    private val linkListener = object : MouseAdapter() {
        override fun mouseEntered(e: MouseEvent?) {
            super.mouseEntered(e)
            applyLinkFormat(formatU)
        }

        override fun mouseExited(e: MouseEvent?) {
            super.mouseExited(e)
            applyLinkFormat(format)
        }
    }

    init {
        revertToLink()
    }

    fun info(message: String) {
        removeLink()
        val s = String.format("<html><span>%s</span></html>", message)
        text = s
    }

    fun error(message: String) {
        removeLink()
        val s = String.format("<html><span style=\"color: red;\">%s</span></html>", message)
        text = s
    }

    fun success(message: String) {
        removeLink()
        val s = String.format("<html><span style=\"color: green;\">%s</span></html>", message)
        text = s
    }

    /**
     * Removing a listener that is not registered does nothing in AWT, so several status calls in a
     * row are harmless.
     */
    private fun removeLink() {
        cursor = Cursor.getDefaultCursor()
        removeMouseListener(linkListener)
    }

    private fun revertToLink() {
        applyLinkFormat(format)
        cursor = Cursor(Cursor.HAND_CURSOR)
        addMouseListener(linkListener)
    }
}
