/*
 * Builds the Other Settings page as a form of checkbox and text editors, each with getValue and
 * saveValue closures bound to one settings property. Some editors write to
 * LaravelIdeaPersonalSettings and others to the state of LaravelIdeaSettings, both looked up once
 * for the project when the container is created. A UI section is appended only when
 * LaravelUiSettings is available, and its two checkboxes also update that setting and rebuild the
 * form layout as soon as they are toggled.
 */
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

/**
 * The container is created by the lambda passed to ContainerizedConfigurable, which captures
 * project for createContainer.
 */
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
    // The state object is captured once here, so every editor closure below reads and writes this
    // same instance.
    val laravelIdeaSettings = settings.state
    createdContainer.add(
        BooleanContainerEditor(
            labelCaption = "Show Laravel New File menu",
            toolTipText = "Convenient Laravel sub-menu in the New File menu",
            getValue = { personalSettings.showNewFileMenu },
            saveValue = { value -> personalSettings.showNewFileMenu = value },
        ),
        BooleanContainerEditor(
            labelCaption = "Type providers for macro, request user classes, and others",
            toolTipText = "Help PhpStorm to understand types for dynamically typed Laravel methods and variables",
            getValue = { laravelIdeaSettings.phpTypes.variables },
            saveValue = { value -> laravelIdeaSettings.phpTypes.variables = value },
        ),
        BooleanContainerEditor(
            labelCaption = "Type providers for package specific magic: Filament, Dusk, etc.",
            toolTipText = "Help PhpStorm to understand types for dynamically typed Laravel methods and variables",
            getValue = { laravelIdeaSettings.phpTypes.packageSpecific },
            saveValue = { value -> laravelIdeaSettings.phpTypes.packageSpecific = value },
        ),
        BooleanContainerEditor(
            labelCaption = "Exclude 'storage' directory on startup",
            toolTipText = "Usually it can be safely marked as excluded",
            getValue = { personalSettings.excludeStorageDirectoryOnStartup },
            saveValue = { value -> personalSettings.excludeStorageDirectoryOnStartup = value },
        ),
        BooleanContainerEditor(
            labelCaption = "Aggressive package info caching",
            toolTipText = "This setting can be turned off if you develop a package right inside the 'vendor' folder",
            getValue = { laravelIdeaSettings.cachePackagesInfo },
            saveValue = { value -> laravelIdeaSettings.cachePackagesInfo = value },
        ),
        BooleanContainerEditor(
            labelCaption = "Show config values during completion",
            toolTipText = "Turn it off if you don't want your config values be shown",
            getValue = { laravelIdeaSettings.showConfigValues },
            saveValue = { value -> laravelIdeaSettings.showConfigValues = value },
        ),
        BooleanContainerEditor(
            labelCaption = "Kebab-case policy method completions",
            toolTipText = "Completes kebab-cased policy methods. Example: 'view-all' instead of 'viewAll'",
            getValue = { laravelIdeaSettings.authorization.kebabCasePolicies },
            saveValue = { value -> laravelIdeaSettings.authorization.kebabCasePolicies = value },
        ),
        StringContainerEditor(
            fieldName = ".env file location",
            toolTipText = "It's used for the calculation of some string values",
            getValue = { laravelIdeaSettings.dotEnvFileLocation },
            saveValue = { value -> laravelIdeaSettings.dotEnvFileLocation = value },
            validator = NotEmptyValidator.INSTANCE,
        ),
    )
    // addUiFields may add nothing, so the UI section is optional and, when present, always comes
    // after the editors above.
    addUiFields(createdContainer)
    return createdContainer
}

private fun addUiFields(container: FormContainer) {
    // When no LaravelUiSettings instance is available, the UI title and both of its checkboxes are
    // left out entirely.
    val uiSettings = LaravelUiSettings.getInstance() ?: return
    // Its saveValue writes the same property that the listener below already sets on toggle, so
    // apply may store a value that is already in effect.
    val alignFieldsEditor = BooleanContainerEditor(
        labelCaption = "Align Laravel Idea UI fields",
        getValue = { uiSettings.alignFields },
        saveValue = { value -> uiSettings.alignFields = value },
    )
    val showHelpEditor = BooleanContainerEditor(
        labelCaption = "Show Help Tooltips",
        getValue = { uiSettings.showHelpTooltips },
        saveValue = { value -> uiSettings.showHelpTooltips = value },
    )
    container.add(
        TitleSeparatorContainerEditor("UI"),
        alignFieldsEditor,
        showHelpEditor,
    )
    // Toggling takes effect at once instead of waiting for apply: the setting is written and the
    // layout regenerated so the form reflects the change immediately. The inequality check skips
    // regeneration when the stored value already matches the new one.
    alignFieldsEditor.addSelectedChangeListener {
        if (uiSettings.alignFields != it) {
            uiSettings.alignFields = it
            container.regenerateLayout()
        }
    }
    // Same live behaviour for help tooltips: toggling writes showHelpTooltips and rebuilds the
    // layout only when the stored value actually differs.
    showHelpEditor.addSelectedChangeListener {
        if (uiSettings.showHelpTooltips != it) {
            uiSettings.showHelpTooltips = it
            container.regenerateLayout()
        }
    }
}
