/*
 * A label is drawn in the theme's link colour and switches to the hover colour and a hand cursor
 * under the mouse. It forwards clicks to one optional callback.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI

import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class ClickableLabel(text: String) : JBLabel(text) {

    /**
     * Holds at most one handler: onClick replaces it and removeOnClick clears it, after which
     * clicks do nothing.
     */
    private var onClickCallback: ((MouseEvent) -> Unit)? = null

    init {
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                handleLinkClick(e)
            }

            override fun mouseEntered(e: MouseEvent) {
                foreground = JBUI.CurrentTheme.Link.Foreground.HOVERED
                cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            }

            override fun mouseExited(e: MouseEvent) {
                foreground = JBUI.CurrentTheme.Link.Foreground.ENABLED
                cursor = Cursor.getDefaultCursor()
            }
        })

        // Sets the starting colour, which mouseExited restores later.
        foreground = JBUI.CurrentTheme.Link.Foreground.ENABLED
    }

    fun onClick(callback: (MouseEvent) -> Unit) {
        onClickCallback = callback
    }

    fun removeOnClick() {
        onClickCallback = null
    }

    private fun handleLinkClick(event: MouseEvent) {
        onClickCallback?.invoke(event)
    }
}
