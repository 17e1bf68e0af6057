/*
 * Provides the page-directory selector used during generation: a read-only combo box listing each
 * Inertia page directory by path. If the action was opened from a file, the selector preselects
 * the first directory whose path prefixes that file's in-project path. The selected path becomes
 * the chosen module and is resolved to a project file. The selector is shown only when there is
 * more than one directory.
 */
package com.selvotec.plugin.packages.inertia.ui

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.ui.ModuleChooseComponent
import com.selvotec.plugin.packages.inertia.InertiaPageDirectory
import com.lorlalin.plugin_pack.ui.ComboBoxItem
import com.lorlalin.plugin_pack.ui.ComboBoxItems
import javax.swing.JLabel

class InertiaPagesModuleChooseComponent(
    private val settings: LaravelIdeaSettings,
    private val directories: List<InertiaPageDirectory>,
    openedFromFile: VirtualFile?,
) : ModuleChooseComponent() {
    private val labelComponent by lazy { JLabel("Page directory:") }
    private val items by lazy {
        // Each item pairs the directory path, used as the value, with the directory's toString()
        // text, used as the label.
        val items = directories.map { Pair(it.path, it.toString()) }
        ComboBoxItems(items).also {
            it.comboBox.isEditable = false

            if (openedFromFile != null) {
                val inProjectPath = settings.getInProjectPath(openedFromFile)
                if (inProjectPath != null) {
                    // This is a plain string prefix test, so when nested directories both match,
                    // list order decides which one is preselected.
                    val directory = directories.firstOrNull { inProjectPath.startsWith(it.path) }
                    if (directory != null) {
                        it.reset(directory.path)
                    }
                }
            }

            // The change listener is attached after the initial selection is set, and from then on
            // each selection change notifies listeners that the module changed.
            it.comboBox.addItemListener { fireModuleChanged() }
        }
    }

    override fun needToShow() = directories.count() > 1

    override fun getLabel(): JLabel = labelComponent

    override fun getField(): ComboBox<ComboBoxItem<String>> = items.comboBox

    /**
     * If nothing is selected, the first directory's path is used.
     */
    override val chosenModule: String get() = items.selected(directories.first().path)

    /**
     * Resolves the selected path through the settings; the result can be null when no such project
     * file exists.
     */
    override fun getChosenDirectory() = settings.getProjectFile(chosenModule)
}
