package com.selvotec.plugin.extension.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaPersonalSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.TitleSeparatorContainerEditor
import com.lorlalin.plugin_pack.ui.NotEmptyValidator

class LaravelIdeaOtherSettingsForm(project: Project) : ContainerizedConfigurable({
    createContainer(project)
}) {
    override fun getDisplayName(): String {
        return "Other Settings"
    }

}

private fun createContainer(project: Project): FormContainer {
    val createdContainer = createFormContainer()
    val personalSettings = LaravelIdeaPersonalSettings.getInstance(project)
    val settings = LaravelIdeaSettings.getInstance(project)
    val laravelIdeaSettings = settings.state
    createdContainer.add(
        BooleanContainerEditor(
            titleText = "Show Laravel New File menu",
            description = "Convenient Laravel sub-menu in the New File menu",
            valueGetter = { personalSettings.showNewFileMenu },
            valueSetter = { value -> personalSettings.showNewFileMenu = value },
        ),
        BooleanContainerEditor(
            titleText = "Type providers for macro, request user classes, and others",
            description = "Help PhpStorm to understand types for dynamically typed Laravel methods and variables",
            valueGetter = { laravelIdeaSettings.phpTypes.variables },
            valueSetter = { value -> laravelIdeaSettings.phpTypes.variables = value },
        ),
        BooleanContainerEditor(
            titleText = "Type providers for package specific magic: Filament, Dusk, etc.",
            description = "Help PhpStorm to understand types for dynamically typed Laravel methods and variables",
            valueGetter = { laravelIdeaSettings.phpTypes.packageSpecific },
            valueSetter = { value -> laravelIdeaSettings.phpTypes.packageSpecific = value },
        ),
        BooleanContainerEditor(
            titleText = "Exclude 'storage' directory on startup",
            description = "Usually it can be safely marked as excluded",
            valueGetter = { personalSettings.excludeStorageDirectoryOnStartup },
            valueSetter = { value -> personalSettings.excludeStorageDirectoryOnStartup = value },
        ),
        BooleanContainerEditor(
            titleText = "Aggressive package info caching",
            description = "This setting can be turned off if you develop a package right inside the 'vendor' folder",
            valueGetter = { laravelIdeaSettings.cachePackagesInfo },
            valueSetter = { value -> laravelIdeaSettings.cachePackagesInfo = value },
        ),
        BooleanContainerEditor(
            titleText = "Show config values during completion",
            description = "Turn it off if you don't want your config values be shown",
            valueGetter = { laravelIdeaSettings.showConfigValues },
            valueSetter = { value -> laravelIdeaSettings.showConfigValues = value },
        ),
        BooleanContainerEditor(
            titleText = "Kebab-case policy method completions",
            description = "Completes kebab-cased policy methods. Example: 'view-all' instead of 'viewAll'",
            valueGetter = { laravelIdeaSettings.authorization.kebabCasePolicies },
            valueSetter = { value -> laravelIdeaSettings.authorization.kebabCasePolicies = value },
        ),
        StringContainerEditor(
            titleText = ".env file location",
            description = "It's used for the calculation of some string values",
            valueGetter = { laravelIdeaSettings.dotEnvFileLocation },
            valueSetter = { value -> laravelIdeaSettings.dotEnvFileLocation = value },
            validator = NotEmptyValidator.INSTANCE,
        ),
    )
    addUiFields(createdContainer)
    return createdContainer
}

private fun addUiFields(container: FormContainer) {
    val uiSettings = LaravelUiSettings.getInstance() ?: return
    val alignFieldsEditor = BooleanContainerEditor(
        titleText = "Align Laravel Idea UI fields",
        valueGetter = { uiSettings.alignFields },
        valueSetter = { value -> uiSettings.alignFields = value },
    )
    val showHelpEditor = BooleanContainerEditor(
        titleText = "Show Help Tooltips",
        valueGetter = { uiSettings.showHelpTooltips },
        valueSetter = { value -> uiSettings.showHelpTooltips = value },
    )
    container.add(
        TitleSeparatorContainerEditor("UI"),
        alignFieldsEditor,
        showHelpEditor,
    )
    alignFieldsEditor.addSelectedChangeListener {
        if (uiSettings.alignFields != it) {
            uiSettings.alignFields = it
            container.regenerateLayout()
        }
    }
    showHelpEditor.addSelectedChangeListener {
        if (uiSettings.showHelpTooltips != it) {
            uiSettings.showHelpTooltips = it
            container.regenerateLayout()
        }
    }
}
