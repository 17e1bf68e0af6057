/*
 * Offers a module picker for code generation: a label and a non-editable combo box listing the
 * module names that the module system allows for these generation settings. The combo box is built
 * lazily on first use, preselects the module guessed from the file the dialog was opened from, and
 * reports every selection change through fireModuleChanged. The chosen module then resolves the
 * target directory through the module system's directory provider.
 */
package com.selvotec.plugin.generation.ui

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import javax.swing.JLabel

class StandardModuleChooseComponent(private val settings: LaravelIdeaSettings, private val generationSettings: CodeGenerationSettings, openedFromFile: VirtualFile?) : ModuleChooseComponent() {

    /**
     * Computed once at construction, so the combo box items reflect the module names at that
     * moment.
     */
    private val moduleNames = settings.moduleSystem.getModuleNamesForGeneration(generationSettings)

    private val labelComponent: JLabel by lazy {
        JLabel("Module:")
    }

    private val comboBox: ComboBox<String> by lazy {
        ComboBox(moduleNames.toTypedArray()).apply {
            isEditable = false
            // The preselection happens before the item listener is added, so it does not fire a
            // module change.
            if (openedFromFile != null) {
                selectedItem = settings.moduleSystem.guessModuleName(openedFromFile)
            }
            addItemListener { fireModuleChanged() }
        }
    }

    override fun needToShow(): Boolean {
        // Hidden when generation in modules is off for these settings or there are fewer than two
        // modules, since a single name leaves nothing to choose.
        return generationSettings.inModules.get(settings) && moduleNames.size > 1
    }

    override fun getLabel(): JLabel {
        return labelComponent
    }

    override fun getField(): ComboBox<String> {
        return comboBox
    }

    /**
     * Reading this builds the combo box if needed, and falls back to "app" when nothing is
     * selected or the selection is not a String.
     */
    override val chosenModule: String
        get() = comboBox.selectedItem as? String ?: "app"

    /**
     * Returns null whenever the directory provider for the chosen module has no directory.
     */
    override fun getChosenDirectory(): VirtualFile? {
        return settings.moduleSystem.getDirectoryProvider(chosenModule, generationSettings).directory
    }
}
