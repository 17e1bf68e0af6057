/*
 * Pairs a background and foreground colour and applies both to a label in one call.
 */
package com.selvotec.plugin.toolwindow.laravelCloud.ui

import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel

class LabelColors(
    val background: JBColor,
    val foreground: JBColor
) {
    fun apply(label: JBLabel) {
        label.background = background
        label.foreground = foreground
    }
}
