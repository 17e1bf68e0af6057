/*
 * Configures the "Create Blade Component" action and hands the actual generation to
 * BladeComponentCodeGenerator. A component-type option keeps the private currentType field up to
 * date in two ways: its onChange callback writes to it, and getCompletionProvider reloads it from
 * the stored option value. The completion provider reads currentType through lambdas, so any later
 * change of type also changes which suggestions it offers.
 */
package com.selvotec.plugin.generation.models.settings.fileGenerations

import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.BladeComponentCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.BaseBladeComponentTypeOption
import com.selvotec.plugin.generation.models.options.BladeComponentTypeOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings
import com.selvotec.plugin.generation.ui.completion.ComponentFolderCompletionProvider
import com.selvotec.plugin.generation.ui.validators.BladeComponentNameValidator

class BladeComponentCodeGenerationSettings : ClassCodeGenerationSettings(
    "createBladeComponent",
    "Create Blade Component",
    "View\\Components",
    "Illuminate\\View\\Component",
    "",
    "Laravel Ideal Blade Class Component",
    options = listOf(BladeComponentTypeOption())
) {
    /**
     * Only assigns the callback here and does not run it; when the type option fires, currentType
     * is replaced by the selected value.
     */
    init {
        getTypeOption()?.onChange = {
            currentType = it
        }
    }

    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings,
    ): BladeComponentCodeGenerator {
        return BladeComponentCodeGenerator(generationClassName, this, settings)
    }

    /**
     * Offered only when two things hold: the framework version supports Blade components and a
     * BladeSettings instance exists for the project.
     */
    override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
        return settings.frameworkVersion().bladeComponents() &&
                BladeSettings.getInstance(settings.project) != null
    }

    override fun getNameLabel(settings: LaravelIdeaSettings): String {
        return "Class or component(without \"x-\") name:"
    }

    override fun getCompletionProvider(settings: LaravelIdeaSettings): ComponentFolderCompletionProvider {
        // Reloads the type from the saved option each time a provider is built, and falls back to
        // "Blade only" if the option is missing or has no value.
        currentType = getTypeOption()?.getCurrentValue(settings) ?: "Blade only"
        // The second lambda is false only for "Blade only" and the third only for "Class only", so
        // any other type value makes both true.
        return ComponentFolderCompletionProvider(
            { settings.getProjectFile("/" + settings.state.bladeComponentViewsDirectory) },
            { currentType != "Blade only" },
            { currentType != "Class only" },
        )
    }

    /**
     * Shared mutable state that the onChange callback and the provider lambdas both read or write.
     */
    private var currentType = "Blade only"

    override fun getValidator() = BladeComponentNameValidator.INSTANCE

    private fun getTypeOption(): BaseBladeComponentTypeOption? {
        // Finds the option whose id is this settings' id plus ".type", and returns null if none
        // matches or the match is not a BaseBladeComponentTypeOption.
        return options.firstOrNull { it.id == "$id.type" } as? BaseBladeComponentTypeOption
    }
}
