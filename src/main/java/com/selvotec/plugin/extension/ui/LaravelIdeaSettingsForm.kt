/*
 * Builds the General settings page from a content root editor, a framework type editor, and text
 * fields for paths and defaults, each tied to LaravelIdeaSettings through getValue and saveValue
 * closures. The Laravel directory is saved through settings.changeLaravelBasePath, while the other
 * fields assign to the state object directly. The applications and config directories use
 * DirectoryValidator, which rejects empty input, whereas the Laravel and public directories use
 * OptionalDirectoryValidator.
 */
package com.selvotec.plugin.extension.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.help.Help
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.selvotec.plugin.extension.ui.settingsEditors.mainSettings.ContentRootContainerEditor
import com.selvotec.plugin.extension.ui.settingsEditors.mainSettings.FrameworkTypeContainerEditor
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.strings.clearFileName
import com.lorlalin.plugin_pack.ui.NullValidator

class LaravelIdeaSettingsForm(project: Project) : ContainerizedConfigurable({
    createContainer(project)
}) {
    override fun getDisplayName(): String {
        return "General"
    }

    override fun getHelpTopic(): String {
        return Help.getHelpId("settings/main")
    }

}

private fun createContainer(project: Project): FormContainer {
    // createFormContainer is the shared factory that all three container-based settings pages here
    // start from.
    val container = createFormContainer()
    val settings = LaravelIdeaSettings.getInstance(project)
    // Captured once, so all editor closures below share this state instance.
    val settingsState = settings.state

    // The content root editor receives the personal settings rather than the shared state.
    container.add(ContentRootContainerEditor(project, settings.personalSettings()))

    container.add(FrameworkTypeContainerEditor(settings))

    // The applications, config and public directory fields pass the value through clearFileName
    // before storing it and use ClearedFilePathsComparer for the modified check, so storing and
    // comparing treat paths the same way; the controller base class must pass FqnValidator and is
    // marked advanced.
    container.add(
        StringContainerEditor(
            "Laravel directory",
            getValue = { settingsState.laravelBasePath },
            saveValue = { settings.changeLaravelBasePath(it) },
            validator = OptionalDirectoryValidator(),
            toolTipText = "Leave empty if Laravel project is located in the root directory",
        ),

        StringContainerEditor(
            "Default locale",
            getValue = { settingsState.defaultLanguage },
            saveValue = { settingsState.defaultLanguage = it },
            validator = NullValidator.INSTANCE,
        ),

        StringContainerEditor(
            "Controller base class",
            getValue = { settingsState.controllersBaseClass },
            saveValue = { settingsState.controllersBaseClass = it },
            validator = FqnValidator(),
            isAdvanced = true,
        ),

        StringContainerEditor(
            "Applications directory",
            getValue = { settingsState.appDirectory },
            saveValue = { settingsState.appDirectory = it.clearFileName() },
            validator = DirectoryValidator(),
            isModifiedComparer = StringContainerEditor.ClearedFilePathsComparer,
        ),

        StringContainerEditor(
            "Config directory",
            getValue = { settingsState.configDirectory },
            saveValue = { settingsState.configDirectory = it.clearFileName() },
            validator = DirectoryValidator(),
            isModifiedComparer = StringContainerEditor.ClearedFilePathsComparer,
        ),

        StringContainerEditor(
            "Public directory",
            getValue = { settingsState.publicDirectory },
            saveValue = { settingsState.publicDirectory = it.clearFileName() },
            validator = OptionalDirectoryValidator(),
            isModifiedComparer = StringContainerEditor.ClearedFilePathsComparer,
        ),
    )

    return container
}
