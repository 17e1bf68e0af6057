/*
 * Works out where popups should open from Swing or action events, and shows a one-level list popup
 * that passes the picked item to a callback. findRelativePointFromEvent always yields a point,
 * while pointUnderActionButton can return null, so its callers need their own fallback.
 */
package com.lorlalin.plugin_pack.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionHolder
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBUI
import java.awt.Point
import java.awt.event.ActionEvent
import java.awt.event.MouseEvent
import javax.swing.JComponent

object PopupHelper {
    fun findRelativePointFromEvent(e: ActionEvent, fallbackComponent: JComponent): RelativePoint {
        // A mouse-triggered action anchors at the click itself; anything else, such as a keyboard
        // action, uses the platform's guessed location for the fallback component.
        return if (e.source is MouseEvent) {
            RelativePoint(e.source as MouseEvent)
        } else {
            JBPopupFactory.getInstance().guessBestPopupLocation(fallbackComponent)
        }
    }

    /**
     * Anchors just below the clicked toolbar button, 3 scaled pixels right of its left edge and 3
     * below its bottom, in the parent's coordinates; null unless the event was a mouse click on an
     * AnActionHolder.
     */
    fun pointUnderActionButton(e: AnActionEvent): RelativePoint? {
        val mouseEvent = e.inputEvent as? MouseEvent
        val component = mouseEvent?.component
        return if (component is AnActionHolder) {
            RelativePoint(
                component.parent,
                Point(component.x + JBUI.scale(3), component.y + component.height + JBUI.scale(3))
            )
        } else {
            null
        }
    }

    /**
     * Inline with a crossinline callback because the lambda runs inside the anonymous step object;
     * null items are skipped and FINAL_CHOICE closes the popup without a submenu.
     */
    inline fun <T> showChooser(
        title: String,
        items: List<T>,
        point: RelativePoint,
        crossinline item: (item: T) -> Unit
    ) {
        val step = object : BaseListPopupStep<T>(title, items) {
            override fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>? {
                if(selectedValue != null)item(selectedValue)
                return PopupStep.FINAL_CHOICE
            }
        }
        JBPopupFactory.getInstance().createListPopup(step).show(point)
    }
}
