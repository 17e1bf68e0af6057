/*
 * Builds the settings page for a module system whose modules are subdirectories of a root
 * directory, with two path fields and an app-module toggle stored in settings.state. The form
 * container is created on the first access to component, reset, apply or isModified, and every
 * later call goes through that same container. Each editor gets a reader and a writer lambda, and
 * apply validates the form before save runs the writers.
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

class ComposerDirectoryConfigurable(private val settings: LaravelIdeaSettings) : ModuleSystemConfigurable {
    override val id: String
        get() = "composer-directory"
    override val name: String
        get() = "Directory modules as composer.json packages"
    override val description: String
        get() = """<html>Module system with root directory and modules - composer packages.<br>composer.json file will be used to determine PSR-4 namespaces.<br>All subdirectories of root directory are modules.</html>"""
    /**
     * These lambdas read settings.state on every call, so they use whatever state object settings
     * holds at that moment.
     */
    private val settingsContainer: FormContainer by lazy {
        return@lazy createFormContainer().also {
            it.add(*arrayOf<ContainerEditor>(
                StringContainerEditor("Sources path", {
                    settings.state.composerDirectorySourcesPath
                }, {
                    // Only written values pass through normalizeFilePath, so the stored path is
                    // the normalized form of what was typed.
                    settings.state.composerDirectorySourcesPath = normalizeFilePath(it)
                }, DirectoryValidator()),
            ))
            it.add(*arrayOf<ContainerEditor>(
                StringContainerEditor("Root directory path", {
                    settings.state.composerDirectoryModuleSystemRoot
                }, {
                    settings.state.composerDirectoryModuleSystemRoot = normalizeFilePath(it)
                }, DirectoryValidator()),
            ))
            it.add(*arrayOf<ContainerEditor>(
                BooleanContainerEditor("Allow app root module in code generation dialogs", {
                    settings.state.composerDirectoryModuleAlwaysAllowAppModule
                }, {
                    settings.state.composerDirectoryModuleAlwaysAllowAppModule = it
                }, true),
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
        // A failed validation throws before save, so none of the writers run and no field changes.
        if (invalidSettings != null) throw ConfigurationException(invalidSettings.message)

        settingsContainer.save()
    }

    override fun isModified(): Boolean {
        return settingsContainer.isModified
    }
}
