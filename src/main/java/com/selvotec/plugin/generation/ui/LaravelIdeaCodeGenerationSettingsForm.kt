/*
 * Builds the project-level code generation settings page. The page collects an app namespace
 * field, groups of boolean options, a preferred quote choice and a list of prefix/suffix pairs.
 * Each editor gets a getter and setter pair that reads and writes fields on LaravelIdeaSettings,
 * on its state, codeGeneration and translation parts. After the base configurable applies the
 * form, the settings object is told to update its code generations.
 */
package com.selvotec.plugin.generation.ui

import com.intellij.openapi.project.Project
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.ui.FqnValidator
import com.selvotec.plugin.extension.ui.container.createFormContainer
import com.lorlalin.plugin_pack.container.ContainerizedConfigurable
import com.lorlalin.plugin_pack.container.FormContainer
import com.lorlalin.plugin_pack.container.editors.BooleanContainerEditor
import com.lorlalin.plugin_pack.container.editors.ContainerGap
import com.lorlalin.plugin_pack.container.editors.ContainerListEditor
import com.lorlalin.plugin_pack.container.editors.RadioButtonsContainerEditor
import com.lorlalin.plugin_pack.container.editors.StringContainerEditor
import com.lorlalin.plugin_pack.container.editors.TitleSeparatorContainerEditor

/**
 * The constructor hands ContainerizedConfigurable a lambda that builds the form container for this
 * project, not a finished container.
 */
class LaravelIdeaCodeGenerationSettingsForm(private val project: Project) : ContainerizedConfigurable({ createContainer(project) }) {

    override fun getDisplayName() = "Code Generation"

    // The base apply runs first, so updateCodeGenerations only runs after whatever the base class
    // commits from the editors.
    override fun apply() {
        super.apply()
        LaravelIdeaSettings.getInstance(project).updateCodeGenerations()
    }
}

/**
 * Private top-level functions are visible only inside their own file, so the same-named
 * createContainer in sibling form files of this package does not clash with this one.
 */
private fun createContainer(project: Project): FormContainer {
    return createFormContainer().also { container ->
        val settings = LaravelIdeaSettings.getInstance(project)
        // The namespace is read straight from state, but writes go through changeAppNamespace
        // instead of a plain property setter, and input is checked by FqnValidator.
        container.add(
            StringContainerEditor(
                "App namespace",
                settings.state::appNamespace::get,
                settings::changeAppNamespace::invoke,
                FqnValidator(),
                true,
            ),
        )
        // A gap of 5 separates the namespace field from the option group below.
        container.add(ContainerGap(5))
        // All these editors go into one add call, with a title separator in the middle that starts
        // the type hinting group. The union types entry uses lambdas rather than bound references,
        // so it looks up settings.codeGeneration again on every read and write.
        container.add(
            BooleanContainerEditor(
                "Auto-fill class suffixes",
                settings.codeGeneration::autoFillClassSuffixes::get,
                settings.codeGeneration::autoFillClassSuffixes::set,
            ),
            BooleanContainerEditor(
                "Guess namespaces for 'in-class' generations",
                settings.codeGeneration::guessNamespacesForInClassGenerations::get,
                settings.codeGeneration::guessNamespacesForInClassGenerations::set,
                toolTipText = "for Eloquent model classes: Cmd-N(Alt-Insert) actions"
            ),
            BooleanContainerEditor(
                "Use constructor property promotion in generated code (if possible)",
                settings.codeGeneration::usePropertyPromotion::get,
                settings.codeGeneration::usePropertyPromotion::set,
            ),
            BooleanContainerEditor(
                "Put each trait into its own 'use'",
                settings.codeGeneration::eachTraitInOwnUse::get,
                settings.codeGeneration::eachTraitInOwnUse::set,
            ),
            TitleSeparatorContainerEditor("Type hinting"),
            BooleanContainerEditor(
                "Add phpDocs to generated code",
                settings.codeGeneration::addPhpDocs::get,
                settings.codeGeneration::addPhpDocs::set,
            ),
            BooleanContainerEditor(
                "Add return type hinting",
                settings.codeGeneration::addReturnTypes::get,
                settings.codeGeneration::addReturnTypes::set,
            ),
            BooleanContainerEditor(
                "Use void return type",
                settings.codeGeneration::useVoidReturnType::get,
                settings.codeGeneration::useVoidReturnType::set,
            ),
            BooleanContainerEditor(
                "Use union types",
                { settings.codeGeneration.useUnionTypes },
                { settings.codeGeneration.useUnionTypes = it },
            ),
            BooleanContainerEditor(
                "Use mixed type",
                settings.codeGeneration::useMixedType::get,
                settings.codeGeneration::useMixedType::set,
            ),
            BooleanContainerEditor(
                "Use modern nullable in phpDocs (?type)",
                settings.codeGeneration::useModernNullable::get,
                settings.codeGeneration::useModernNullable::set,
            ),
        )
        container.add(ContainerGap(5))
        // Each pair couples a quote character with the label shown for it, and the chosen
        // character is stored in codeGeneration.preferredQuote.
        container.add(
            RadioButtonsContainerEditor(
                "Preferred quote",
                settings.codeGeneration::preferredQuote::get,
                settings.codeGeneration::preferredQuote::set,
                listOf(
                    "'" to "Single quote (')",
                    "\"" to "Double quote (\")",
                ),
                true,
            ),
        )
        // The prefix/suffix list is added last and sits below the quote choice.
        container.add(
            getPrefixSuffixList(settings),
        )
    }
}


/**
 * Four of the five entries read and write the translation settings of the instance looked up
 * through settings.project, and the last entry, Blade route name, reads and writes
 * settings.codeGeneration. Each entry pairs a prefix getter and setter with a suffix getter and
 * setter.
 */
private fun getPrefixSuffixList(settings: LaravelIdeaSettings): ContainerListEditor<PrefixSuffixSettingsEditor> =
    LaravelIdeaSettings.getInstance(settings.project).translation.let { translation ->
        val listValues = listOf(
            PrefixSuffixSettingsEditor(
                "Generate PHP translation",
                translation::generationPhpPrefix::get,
                translation::generationPhpPrefix::set,
                translation::generationPhpSuffix::get,
                translation::generationPhpSuffix::set,
            ),
            PrefixSuffixSettingsEditor(
                "Generate Blade translation",
                translation::generationBladePrefix::get,
                translation::generationBladePrefix::set,
                translation::generationBladeSuffix::get,
                translation::generationBladeSuffix::set,
            ),
            PrefixSuffixSettingsEditor(
                "Generate Unescaped Blade translation",
                translation::generationUnescapedBladePrefix::get,
                translation::generationUnescapedBladePrefix::set,
                translation::generationUnescapedBladeSuffix::get,
                translation::generationUnescapedBladeSuffix::set,
            ),
            PrefixSuffixSettingsEditor(
                "Translation key parameter",
                translation::generationParameterPrefix::get,
                translation::generationParameterPrefix::set,
                translation::generationParameterSuffix::get,
                translation::generationParameterSuffix::set,
            ),
            PrefixSuffixSettingsEditor(
                "Blade route name",
                settings.codeGeneration::bladeRouteNamePrefix::get,
                settings.codeGeneration::bladeRouteNamePrefix::set,
                settings.codeGeneration::bladeRouteNameSuffix::get,
                settings.codeGeneration::bladeRouteNameSuffix::set,
            ),
        )

        // Entries are identified by their name, and each entry's form is built on demand by
        // createSettingsContainer.
        ContainerListEditor(
            "Prefixes and suffixes",
            listValues,
            PrefixSuffixSettingsEditor::name,
            PrefixSuffixSettingsEditor::createSettingsContainer,
            "LaravelIdea.prefixSuffixSettings",
        )
    }
