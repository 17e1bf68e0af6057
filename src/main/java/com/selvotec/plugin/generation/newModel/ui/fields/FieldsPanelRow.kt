/*
 * Defines what every row of the fields panel offers: up to three controls, validation, conversion
 * to a model part, and an optional controller. A shared key listener turns Ctrl shortcuts typed in
 * a row's controls into delete and move requests sent to that controller.
 */
package com.selvotec.plugin.generation.newModel.ui.fields

import com.intellij.openapi.ui.ValidationInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.KeyListener
import javax.swing.JComponent

abstract class FieldsPanelRow {
    /**
     * Stays null until assigned; while it is null, the shortcuts in RowControlKeyListener do
     * nothing.
     */
    var controller: FieldPanelRowController? = null

    abstract val firstElement: JComponent?

    abstract val secondElement: JComponent?

    abstract val thirdElement: JComponent?

    abstract fun getField(settings: LaravelIdeaSettings): NewModelPart?

    abstract fun getFieldName(): String?

    abstract fun validate(): ValidationInfo?

    abstract fun isEmpty(): Boolean

    /**
     * Only typed keys are handled; the pressed and released callbacks are left empty.
     */
    protected class RowControlKeyListener constructor(
        private val row: FieldsPanelRow
    ) : KeyListener {
        override fun keyTyped(e: KeyEvent) {
            // Every shortcut needs Ctrl held, and the three checks are separate ifs rather than
            // exclusive branches.
            if (e.modifiersEx and InputEvent.CTRL_DOWN_MASK > 0) {
                if (e.extendedKeyCode == 8/*Backspace*/) {
                    row.controller?.deleteRow(this.row)
                }

                if (e.keyChar == '[' || e.keyChar == 27.toChar()/* Ctrl+[ control character */) {
                    row.controller?.moveRowUp(this.row)
                }

                if (e.keyChar == ']' || e.keyChar == 29.toChar()/* Ctrl+] control character */) {
                    row.controller?.moveRowDown(this.row)
                }
            }
        }

        override fun keyPressed(e: KeyEvent) {
        }

        override fun keyReleased(e: KeyEvent) {
        }
    }
}
