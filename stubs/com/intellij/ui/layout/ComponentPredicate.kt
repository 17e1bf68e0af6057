// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.layout

abstract class ComponentPredicate : () -> Boolean {
    abstract fun addListener(listener: (Boolean) -> Unit)
}
