// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.dsl.builder

import com.intellij.ui.layout.ComponentPredicate
import javax.swing.JComponent

interface Cell<out T : JComponent> {
    val component: T

    fun align(align: Align): Cell<T>

    fun enabledIf(predicate: ComponentPredicate): Cell<T>
}
