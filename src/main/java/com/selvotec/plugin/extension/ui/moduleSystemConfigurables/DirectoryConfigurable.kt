/*
 * Builds the settings page for simple directory modules: a root path field and an app-module
 * toggle, both bound to the plugin state. The form container is created lazily and backs
 * component, reset, apply and isModified, so the form is assembled only once per instance.
 */
package com.selvotec.plugin.extension.ui.moduleSystemConfigurables

import com.intellij.openapi.options.ConfigurationException
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.DirectoryValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.strings.normalizeFilePath
import javax.swing.JComponent

class DirectoryConfigurable(private val settings: LaravelIdeaSettings) : ModuleSystemConfigurable {
    override val id: String
        get() = "directory"
    override val name: String
        get() = "Simple directory modules"
    override val description: String
        get() = """<html>Module system with root directory.<br>All subdirectories of root directory are modules.</html>"""
    private val settingsContainer: FormContainer by lazy {
        return@lazy createFormContainer().also {
            // The state object is captured once, when the container is built; the lambdas keep
            // reading and writing that same object even if settings.state later returns a
            // different one.
            settings.state.let { state ->
                it.add(*arrayOf<ContainerEditor>(
                    StringContainerEditor("Root directory path", {
                        // The path is normalized on write only, so a value set elsewhere is
                        // displayed exactly as stored.
                        state.directoryModuleSystemRoot
                    }, { path ->
                        state.directoryModuleSystemRoot = normalizeFilePath(path)
                    }, DirectoryValidator()),
                ))
                it.add(*arrayOf<ContainerEditor>(
                    BooleanContainerEditor("Allow app root module in code generation dialogs", {
                        state.directoryModuleAlwaysAllowAppModule
                    }, { allow ->
                        state.directoryModuleAlwaysAllowAppModule = allow
                    }, true),
                ))
            }
        }
    }

    override val component: JComponent
        get() = settingsContainer.panel

    override fun reset() {
        settingsContainer.reset()
    }

    override fun apply() {
        val invalidSettings = settingsContainer.validate()
        // Validation runs before save, so an invalid root path throws and leaves both state fields
        // untouched.
        if (invalidSettings != null) throw ConfigurationException(invalidSettings.message)

        settingsContainer.save()
    }

    override fun isModified(): Boolean {
        return settingsContainer.isModified
    }
}
