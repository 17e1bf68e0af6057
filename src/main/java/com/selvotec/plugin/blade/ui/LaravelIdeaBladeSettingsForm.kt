/*
 * Builds the project's Blade settings page as one form container holding editors. Each editor gets
 * a label, a getter lambda and a setter lambda. The lambdas read and write either the plugin-wide
 * LaravelIdeaSettings (personal settings, PHP type options, state) or the Blade-specific
 * BladeSettings. When BladeSettings cannot be obtained, the form is still returned but holds no
 * editors.
 */
package com.selvotec.plugin.blade.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.DirectoryValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ComboBoxContainerEditor
import com.lorlalin.plugin_pack.container.editors.RadioButtonsContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.multipleStrings.MultipleStringContainerEditor
import com.lorlalin.plugin_pack.strings.toSetByDelimiter
import com.lorlalin.plugin_pack.ui.NullValidator

/**
 * The block is labelled form@ so that the early return below leaves only this container-building
 * lambda and hands the empty container to ContainerizedConfigurable.
 */
class LaravelIdeaBladeSettingsForm(project: Project): ContainerizedConfigurable(form@{

    /**
     * The container is created before anything else so it can be returned empty on the early exit,
     * and so it can be passed into MultipleStringContainerEditor below.
     */
    val container = createFormContainer()
    /**
     * Only the two component-directory and component-prefix editors, the attributes owner and the
     * sync and PHP type toggles use these settings, through state, personalSettings() or phpTypes.
     */
    val settings = LaravelIdeaSettings.getInstance(project)
    /**
     * If there is no BladeSettings instance, none of the editors are added, including those backed
     * only by LaravelIdeaSettings.
     */
    val bladeSettings = BladeSettings.getInstance(project) ?: return@form container

    /**
     * Every editor is passed in one add call. The component prefix setter calls
     * changeBladeComponentTagPrefix instead of assigning state directly. The attributes owner
     * stores 1 for Blade or 2 for Vue, and its tooltip shows the Blade text only for 1. The
     * additional attributes are edited as one string: the getter joins the set with ";", so
     * {"wire:model", "x-data"} becomes "wire:model;x-data", and the setter rebuilds the set with
     * toSetByDelimiter. The rename option is a nullable Boolean, where null means ask, true means
     * always rename and false means never rename.
     */
    container.add(

        BooleanContainerEditor(
            "Register custom Blade directives on startup",
            { bladeSettings.registerCustomDirectivesOnStartup },
            { bladeSettings.registerCustomDirectivesOnStartup = it },
            toolTipText = "Find all Blade::directive calls and register them after project opening"
        ),

        BooleanContainerEditor(
            "Silently sync Blade directives",
            { settings.personalSettings().syncBladeDirectives },
            { settings.personalSettings().syncBladeDirectives = it },
            toolTipText = "According Laravel version and installed 3rd party packages"
        ),

        BooleanContainerEditor(
            "Blade variables type providers",
            { settings.phpTypes.bladeVariables },
            { settings.phpTypes.bladeVariables = it },
            toolTipText = "Help PhpStorm to understand types for variables inside blade views"
        ),

        BooleanContainerEditor(
            "Blade injected PHP fragments type providers",
            { settings.phpTypes.bladeInjectedVariables },
            { settings.phpTypes.bladeInjectedVariables = it },
            toolTipText = "Help PhpStorm to understand types for variables inside <x-component :parameter=\"\"> code blocks"
        ),

        StringContainerEditor(
            "Blade component views directory",
            { settings.state.bladeComponentViewsDirectory },
            { settings.state.bladeComponentViewsDirectory = it },
            DirectoryValidator()
        ),

        StringContainerEditor(
            "Blade component prefix",
            { settings.state.bladeComponentTagPrefix },
            { settings.changeBladeComponentTagPrefix(it) },
            NullValidator.INSTANCE
        ),


        RadioButtonsContainerEditor(
            "HTML :attributes owner",
            { settings.state.bladeAttributesOwner },
            { settings.state.bladeAttributesOwner = it },
            listOf(
                1 to "Blade",
                2 to "Vue",
            ),
            true,
            radioTooltipProvider = {
                if (it == 1) {
                    "PHP language will be injected to component attributes"
                } else {
                    "Choose this if you don't use blade components"
                }
            }
        ),

        MultipleStringContainerEditor(
            container,
            project,
            "Additional attributes to complete for Blade components",
            { bladeSettings.componentsAdditionalAttributes.joinToString(";") },
            { bladeSettings.componentsAdditionalAttributes = it.toSetByDelimiter() },
            singleTitle = "Additional attribute",
            pluralTitle = "Additional attributes",
            autoSorted = true
        ),

        BooleanContainerEditor(
            "Complete \"aria-*\" attributes for Blade components",
            { bladeSettings.completeAriaAttributes },
            { bladeSettings.completeAriaAttributes = it }
        ),

        BooleanContainerEditor(
            "Suppress PHP inspections for PHP blocks inside Blade files",
            { bladeSettings.suppressPhpInspections },
            { bladeSettings.suppressPhpInspections = it },
            toolTipText = "Suppress some PhpStorm inspections for Blade"
        ),

        BooleanContainerEditor(
            "Add smart Blade directive completions",
            { bladeSettings.completeSmartDirectives },
            { bladeSettings.completeSmartDirectives = it }
        ),

        ComboBoxContainerEditor<Boolean?>(
            "Rename Blade component tags after refactorings",
            { bladeSettings.renameTagsAfterRefactoring },
            { bladeSettings.renameTagsAfterRefactoring = it },
            listOf(
                null to "Ask user",
                true to "Always rename",
                false to "Don't rename",
            ),
            null,
            toolTipText = "Rename component tags after moving or renaming blade component files/classes"
        ),

    )
    /**
     * The container is the value of the lambda and becomes the page content.
     */
    container
}) {
    // This is the title of the settings page.
    override fun getDisplayName(): String = "Blade"
}
