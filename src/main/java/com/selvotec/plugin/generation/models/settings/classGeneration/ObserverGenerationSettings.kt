/*
 * Configures generation of a model observer class with an "Observer" suffix. On top of the fixed
 * options, it builds one checkbox for each Eloquent event that the framework version reports.
 * Those checkboxes are passed to the options provider as additional options. Each checkbox's
 * default comes from isTrueByDefault.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.ObserverCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.ConditionalOption
import com.selvotec.plugin.generation.models.options.ObservedClassOption
import com.selvotec.plugin.generation.ui.codeGenerationOptions.CodeGenerationOptionsProvider
import com.selvotec.plugin.generation.ui.codeGenerationOptions.CodeGenerationOptionsProviderWithAdditionalOptions

/**
 * The ObservedBy attribute checkbox defaults to on, and it only appears when the framework version
 * supports that attribute.
 */
class ObserverGenerationSettings : ClassCodeGenerationSettings(
    id = "createObserver",
    title = "Create Observer",
    defaultNamespace = "Observers",
    defaultBaseClass = "",
    classSuffix = "Observer",
    templateName = "Laravel Ideal Generated Code",
    options = listOf(
        ObservedClassOption(),
        ConditionalOption(
            { it.frameworkVersion().hasObservedByAttribute() },
            CheckboxOption(
                "createObserver.observedByAttribute",
                "Add '#[ObservedBy()]' attribute to model class",
                "OBSERVED_BY_ATTRIBUTE",
                true
            )
        )
    )
) {
    // The generator receives this settings object, so it can read the observed class and the
    // method checkboxes.
    override fun getCodeGenerator(generationClassName: GenerationClassName, settings: LaravelIdeaSettings) =
        ObserverCodeGenerator(generationClassName, this, settings)

    // The event-method checkboxes are rebuilt from the framework version on each call.
    override fun getOptionsProvider(settings: LaravelIdeaSettings): CodeGenerationOptionsProvider =
        CodeGenerationOptionsProviderWithAdditionalOptions(getMethodOptions(settings))

    // There is one checkbox per event name, in the order the framework version returns them.
    fun getMethodOptions(settings: LaravelIdeaSettings): List<MethodCheckboxOption> = settings.frameworkVersion().getEloquentEvents()
        .map { MethodCheckboxOption(it) }

    // An event such as "created" gives the id "createObserver.method_created" and starts checked,
    // while "saving" starts unchecked.
    class MethodCheckboxOption(val methodName: String) : CheckboxOption(
        "createObserver.method_$methodName",
        "Add '$methodName' method",
        isChecked = methodName.isTrueByDefault()
    )
}
