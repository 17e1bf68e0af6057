/*
 * Builds the settings page for the nwidart/laravel-modules module system, which has a single root
 * directory field bound to settings.state. The form container is created on first use and serves
 * component, reset, apply and isModified.
 */
package com.selvotec.plugin.extension.ui.moduleSystemConfigurables

import com.intellij.openapi.options.ConfigurationException
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.DirectoryValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.strings.normalizeFilePath
import javax.swing.JComponent

class NwidartConfigurable(private val settings: LaravelIdeaSettings) : ModuleSystemConfigurable {
    override val id: String
        get() = "nwidart/laravel-modules"
    override val name: String
        get() = "nwidart/laravel-modules package"
    override val description: String
        get() = """<html>A nwidart/laravel-modules package module system.</html>"""
    /**
     * Holds a single editor, so validation, modification checks and saving all concern just the
     * root path.
     */
    private val settingsContainer: FormContainer by lazy {
        return@lazy createFormContainer().also {
            it.add(*arrayOf<ContainerEditor>(
                StringContainerEditor("Root directory path", {
                    settings.state.nwidartModuleSystemRoot
                }, {
                    // The typed path is normalized before it is stored; settings.state is looked
                    // up again on every read and write.
                    settings.state.nwidartModuleSystemRoot = normalizeFilePath(it)
                }, DirectoryValidator()),
            ))
        }
    }

    override val component: JComponent
        get() = settingsContainer.panel

    override fun reset() {
        settingsContainer.reset()
    }

    override fun apply() {
        val invalidSettings = settingsContainer.validate()
        // An invalid directory throws before save, so the stored root stays as it was.
        if (invalidSettings != null) throw ConfigurationException(invalidSettings.message)

        settingsContainer.save()
    }

    override fun isModified(): Boolean {
        return settingsContainer.isModified
    }
}
