/*
 * Passes every query straight to the stored CodeGenerationSettings, with no overrides.
 */
package com.selvotec.plugin.generation.classFactories.fileTemplate

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class DefaultGenerationSettingsWrapper(
    private val codeGenerationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
) : GenerationSettingsWrapper() {
    override fun getTemplateName(): String = codeGenerationSettings.templateName
    /**
     * Looked up against the plugin settings on every call, not cached.
     */
    override fun getBaseClassFqn(): String = codeGenerationSettings.baseClass.get(settings)
    /**
     * May be null, in which case GenerationSettingsWrapper.getBaseClass has no fallback to try.
     */
    override fun getFallbackBaseClassFqn(): String? = codeGenerationSettings.getFallbackBaseClass()
    override fun getOptions(): List<CodeGenerationOption> = codeGenerationSettings.options
    override fun getBaseSettings(): CodeGenerationSettings = codeGenerationSettings
}
