/*
 * Builds a class generation action entirely from constructor arguments, so callers need no
 * subclass for each template. Behaviour is injected through lambdas and nullable overrides. The
 * generator factory defaults to a FileTemplateCodeGenerator, and availability defaults to always
 * true. The fallback base class and the name label defer to the parent's answer when left null.
 * All remaining arguments go unchanged to ClassCodeGenerationSettings in the same order.
 */
package com.selvotec.plugin.generation.models.settings.classGeneration

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.CodeGenerator
import com.selvotec.plugin.generation.codeGenerators.FileTemplateCodeGenerator
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CodeGenerationOption

/**
 * Provides simple settings for creating a code generation action from a template.
 */
class StandardClassCodeGenerationSettings(
    id: String,
    title: String,
    defaultNamespace: String,
    defaultBaseClass: String,
    classSuffix: String,
    templateName: String,
    defaultDirectory: String = "",
    options: List<CodeGenerationOption> = listOf(),
    private val classGeneratorFactory: (GenerationClassName, StandardClassCodeGenerationSettings, LaravelIdeaSettings)
    -> CodeGenerator = { className, settings, lis -> FileTemplateCodeGenerator(className, settings, lis) },
    private val filterAvailable: (LaravelIdeaSettings) -> Boolean = { true },
    availableInTheNewMenu: Boolean = false,
    private val fallbackBaseClass: String? = null,
    private val overriddenLabel: String? = null
) : ClassCodeGenerationSettings(
    id,
    title,
    defaultNamespace,
    defaultBaseClass,
    classSuffix,
    templateName,
    defaultDirectory,
    options,
    availableInTheNewMenu
) {

    // Invokes the injected factory with this instance, so a custom factory receives the fully
    // built settings object, including its options and suffix.
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ): CodeGenerator =
        classGeneratorFactory(generationClassName, this, settings)

    // Availability depends only on the injected predicate; with the default lambda every settings
    // state yields true.
    override fun isAvailable(settings: LaravelIdeaSettings): Boolean =
        filterAvailable(settings)

    // A non-null constructor value wins; passing null, the default, returns whatever the parent
    // class reports.
    override fun getFallbackBaseClass(): String? = fallbackBaseClass ?: super.getFallbackBaseClass()

    // Same precedence as the fallback base class: overriddenLabel is used when given, otherwise
    // the parent computes the label from the settings.
    override fun getNameLabel(settings: LaravelIdeaSettings): String = overriddenLabel ?: super.getNameLabel(settings)
}
