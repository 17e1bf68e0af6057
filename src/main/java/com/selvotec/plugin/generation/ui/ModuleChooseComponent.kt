/*
 * An abstract chooser for a module and directory that also notifies its listeners of changes.
 * Subclasses supply the label, field and chosen values, and call fireModuleChanged.
 */
package com.selvotec.plugin.generation.ui

import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

abstract class ModuleChooseComponent {

    private val listeners: MutableList<() -> Unit> = mutableListOf()

    fun addModuleChangeListener(l: () -> Unit) {
        listeners.add(l)
    }

    /**
     * Listeners run in the order they were added, and adding the same one twice makes it run
     * twice.
     */
    protected fun fireModuleChanged() {
        listeners.forEach { it() }
    }

    abstract fun needToShow(): Boolean

    abstract fun getLabel(): JComponent

    abstract fun getField(): JComponent

    abstract val chosenModule: String

    abstract fun getChosenDirectory(): VirtualFile?

}
