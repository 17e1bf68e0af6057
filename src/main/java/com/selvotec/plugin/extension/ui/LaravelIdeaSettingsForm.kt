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
    val container = createFormContainer()
    val settings = LaravelIdeaSettings.getInstance(project)
    val settingsState = settings.state

    container.add(ContentRootContainerEditor(project, settings.personalSettings()))

    container.add(FrameworkTypeContainerEditor(settings))

    container.add(
        StringContainerEditor(
            "Laravel directory",
            getter = { settingsState.laravelBasePath },
            setter = { settings.changeLaravelBasePath(it) },
            validator = OptionalDirectoryValidator(),
            comments = "Leave empty if Laravel project is located in the root directory",
        ),

        StringContainerEditor(
            "Default locale",
            getter = { settingsState.defaultLanguage },
            setter = { settingsState.defaultLanguage = it },
            validator = NullValidator.INSTANCE,
        ),

        StringContainerEditor(
            "Controller base class",
            getter = { settingsState.controllersBaseClass },
            setter = { settingsState.controllersBaseClass = it },
            validator = FqnValidator(),
            isAdvanced = true,
        ),

        StringContainerEditor(
            "Applications directory",
            getter = { settingsState.appDirectory },
            setter = { settingsState.appDirectory = it.clearFileName() },
            validator = DirectoryValidator(),
            comparer = StringContainerEditor.clearedFilePathsComparer,
        ),

        StringContainerEditor(
            "Config directory",
            getter = { settingsState.configDirectory },
            setter = { settingsState.configDirectory = it.clearFileName() },
            validator = DirectoryValidator(),
            comparer = StringContainerEditor.clearedFilePathsComparer,
        ),

        StringContainerEditor(
            "Public directory",
            getter = { settingsState.publicDirectory },
            setter = { settingsState.publicDirectory = it.clearFileName() },
            validator = OptionalDirectoryValidator(),
            comparer = StringContainerEditor.clearedFilePathsComparer,
        ),
    )

    return container
}
