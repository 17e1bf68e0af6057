/*
 * Supplies the "Layout" option for Inertia page generation as a combo box of layout names found on
 * disk. When the Inertia package service is enabled, the option builds a field provider that reads
 * the current module's directory and its parent. It lists a `Layout` file plus the files in a
 * `Layouts` folder in each. The chosen value is restored from saved settings when the component is
 * created and saved again on every read. Changing the module rebuilds the list and tries to keep
 * the previous choice.
 */
package com.selvotec.plugin.packages.inertia.generation

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDirectory
import com.intellij.openapi.vfs.isFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.fieldProviders.EmptyStringFieldProvider
import com.selvotec.plugin.generation.fieldProviders.FieldProvider
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.nameFields.NameField
import com.selvotec.plugin.packages.inertia.InertiaPackage

import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel

class InertiaLayoutCodeGenerationOption :
    CodeGenerationOption("createInertiaPage.directory", "Layout") {

    override fun getStringFieldProvider(
        settings: LaravelIdeaSettings,
        defaultValue: String?,
        currentModuleName: String,
    ): FieldProvider {
        // A missing or disabled Inertia service yields an empty-string provider, so no layout list
        // is shown.
        val inertiaPackage = settings.project.getService(InertiaPackage::class.java)
            ?.takeIf { it.enabled() }
            ?: return EmptyStringFieldProvider("")

        return InertiaLayoutFieldProvider(
            settings,
            this,
            currentModuleName,
            inertiaPackage.pages.fileSuffix,
        )
    }

    /**
     * `moduleName` is mutable because `moduleChanged` replaces it; it is passed on as the
     * directory path that layouts are searched in.
     */
    private class InertiaLayoutFieldProvider(
        private val settings: LaravelIdeaSettings,
        private val option: InertiaLayoutCodeGenerationOption,
        private var moduleName: String,
        private val fileSuffix: String,
    ) : FieldProvider {
        /**
         * Built once from the first read of `model`; later module changes swap in a new model
         * instead of a new combo box.
         */
        private val comboBox: ComboBox<String> by lazy { ComboBox(model) }

        /**
         * Recomputed on every access, so each read rescans the file system; `EMPTY_LAYOUT` is
         * always the first entry.
         */
        private val model: ComboBoxModel<String>
            get() {
                val layouts = listOf(EMPTY_LAYOUT) + getGetPossibleLayouts(
                    settings,
                    moduleName,
                    fileSuffix,
                )

                return DefaultComboBoxModel(layouts.toTypedArray())
            }

        /**
         * Selection is applied before the component is returned, so the saved value shows up
         * immediately.
         */
        override fun createComponent(nameField: NameField): ComboBox<String> {
            calculateSelectedIndex(option.getCurrentValue(settings))

            return comboBox
        }

        /**
         * Reading the value also persists it as the option's saved value.
         */
        override fun getStringValue(): String {
            return (comboBox.selectedItem as String).also {
                option.saveValue(settings, it)
            }
        }

        override fun validate(): ValidationInfo? = null

        override fun moduleChanged(moduleName: String) {
            this.moduleName = moduleName
            // Taken before the model is replaced, because the new model resets the selection.
            val oldValue = comboBox.selectedItem as String


            comboBox.model = model

            calculateSelectedIndex(oldValue)
        }

        /**
         * If the selection ends up on `<Empty>` (index 0) and any real layout exists, index 1 is
         * chosen instead. For example, a saved value of `<Empty>` with `["<Empty>", "Layout"]`
         * ends up selecting "Layout".
         */
        private fun calculateSelectedIndex(oldValue: String) {
            if (oldValue.isNotEmpty()) comboBox.selectedItem = oldValue
            if (comboBox.selectedIndex == 0 && comboBox.itemCount > 1) comboBox.selectedIndex = 1
        }
    }

    companion object {
        const val EMPTY_LAYOUT = "<Empty>"

        /**
         * A missing directory gives an empty list. For suffix ".vue", with `Layout.vue` and
         * `Layouts/Admin.vue` in the directory and `Layout.vue` in its parent, the result is
         * `["Layout", "Layouts/Admin", "@/Layout"]`.
         */
        fun getGetPossibleLayouts(
            settings: LaravelIdeaSettings,
            directoryPath: String,
            fileSuffix: String,
        ): List<String> {
            val pageDirectory = settings.getProjectFile(directoryPath) ?: return emptyList()
            val layouts = getLayouts(pageDirectory, "", fileSuffix)
            // Layouts from the parent directory get the "@/" prefix
            val upperDirectoryLayouts =
                pageDirectory.parent?.let { getLayouts(it, "@/", fileSuffix) } ?: emptyList()

            return layouts + upperDirectoryLayouts
        }

        private fun getLayouts(
            directory: VirtualFile,
            layoutPrefix: String,
            fileSuffix: String,
        ): List<String> {
            // The main layout comes first in the result, ahead of the folder layouts.
            val mainLayoutFile = directory.findChild("Layout$fileSuffix")

            return emptyList<String>() +
                    listOfNotNull(mainLayoutFile?.name?.removeSuffix(fileSuffix)?.let { layoutPrefix + it }) +
                    getFolderLayouts(directory, layoutPrefix, fileSuffix)
        }

        private fun getFolderLayouts(
            directory: VirtualFile,
            layoutPrefix: String,
            fileSuffix: String,
        ): List<String> {
            // Only direct children of `Layouts` are scanned, not nested folders.
            val layoutsDirectory = directory.findDirectory("Layouts") ?: return emptyList()

            return layoutsDirectory.children
                .filter {
                    it.isFile && it.name.endsWith(fileSuffix)
                }
                .map { layoutPrefix + layoutsDirectory.name + "/" + it.name.removeSuffix(fileSuffix) }
        }
    }
}
