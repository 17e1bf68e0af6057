/*
 * Makes the same lookups as the default wrapper, but a given template name or base-class FQN
 * overrides the settings' values.
 */
package com.selvotec.plugin.generation.classFactories.fileTemplate

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class GenerationSettingsWrapperWithChanges(
    private val codeGenerationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
    private val templateName: String? = null,
    private val baseClassFqn: String? = null
) : GenerationSettingsWrapper() {
        /**
         * A null override keeps the settings' template.
         */
        override fun getTemplateName(): String = templateName ?: codeGenerationSettings.templateName
        override fun getBaseClassFqn(): String = baseClassFqn ?: codeGenerationSettings.baseClass.get(settings)
        /**
         * The fallback is the override itself, so the settings' own fallback is never consulted.
         * With no override there is no fallback at all.
         */
        override fun getFallbackBaseClassFqn(): String? = baseClassFqn
        override fun getOptions(): List<CodeGenerationOption> = codeGenerationSettings.options
        override fun getBaseSettings(): CodeGenerationSettings = codeGenerationSettings
}
