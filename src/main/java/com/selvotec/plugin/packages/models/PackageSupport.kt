/*
 * Defines the contract for one optional package integration: its name and description, whether it
 * is enabled, the results of package detection, a settings form section, project lifecycle hooks,
 * and the features it adds from the plugin settings. Feature methods take LaravelIdeaSettings, so
 * each contribution is derived per settings instance rather than stored in the interface.
 */
package com.selvotec.plugin.packages.models

import com.intellij.openapi.project.Project
import com.selvotec.plugin.blade.components.BladeComponentManager
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.LaravelIdeaDynamicConfig
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.lorlalin.plugin_pack.container.FormContainer

interface PackageSupport {
    val name: String
    val description: PackageDescription

    fun enabled(): Boolean
    fun mainEnabledChange(enabled: Boolean)
    /**
     * Detection reports success with an Int version and failure with a text reason through
     * separate calls.
     */
    fun found(foundVersion: Int)
    fun notFound(reason: String)
    /**
     * The return type is nullable, so an implementation may report no reason.
     */
    fun disabledReason(): String?

    fun addSettings(container: FormContainer)
    fun initProject(project: Project)
    fun afterProjectOpen()

    // Features

    val codeGenerations: List<CodeGenerationSettings>
    /**
     * Nullable result: a package may contribute no Blade component manager.
     */
    fun getBladeComponentManager(settings: LaravelIdeaSettings): BladeComponentManager?
    fun getNewModelPostGenerations(settings: LaravelIdeaSettings): List<NewModelPostGeneration>
    fun updateDynamicConfig(settings: LaravelIdeaSettings, dynamicConfig: LaravelIdeaDynamicConfig)
}
