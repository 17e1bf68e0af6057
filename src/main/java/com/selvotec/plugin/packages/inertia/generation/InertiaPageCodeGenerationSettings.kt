/*
 * Registers the "Create Inertia Page" generator with a single layout option. It is offered only
 * when the Inertia package service is enabled and lists at least one page directory. That
 * directory list also feeds the module chooser, which falls back to the default chooser when there
 * is none.
 */
package com.selvotec.plugin.packages.inertia.generation

import com.intellij.openapi.vfs.VirtualFile
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.ui.ModuleChooseComponent
import com.selvotec.plugin.generation.ui.completion.NewClassCompletionProvider
import com.selvotec.plugin.generation.ui.validators.DirectoryNameValidator
import com.selvotec.plugin.packages.inertia.InertiaPackage
import com.selvotec.plugin.packages.inertia.InertiaPageDirectory
import com.selvotec.plugin.packages.inertia.ui.InertiaPagesModuleChooseComponent

class InertiaPageCodeGenerationSettings : CodeGenerationSettings(
    "createInertiaPage",
    "Create Inertia Page",
    "",
    "",
    "",
    "",
    options = listOf(InertiaLayoutCodeGenerationOption()),
) {
    /**
     * False when the service is missing or disabled, or when its directory list is null or empty.
     */
    override fun isAvailable(settings: LaravelIdeaSettings): Boolean {
        return getDirectories(settings) != null
    }

    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings,
    ) = InertiaPageCodeGenerator(generationClassName, this, settings)


    override fun getCompletionProvider(settings: LaravelIdeaSettings) =
        NewClassCompletionProvider("", "/")

    override fun getValidator() = DirectoryNameValidator.INSTANCE

    override fun getNameLabel(settings: LaravelIdeaSettings) = "Page name:"

    override fun getModuleChooseComponent(
        settings: LaravelIdeaSettings,
        openedFromFile: VirtualFile?,
    ): ModuleChooseComponent {
        // The same availability check is repeated here so the chooser never receives an empty
        // directory list.
        val directories = getDirectories(settings)
            ?: return super.getModuleChooseComponent(settings, openedFromFile)

        return InertiaPagesModuleChooseComponent(
            settings,
            directories,
            openedFromFile
        )
    }

    /**
     * Null stands for "not available", and an empty list is turned into null so callers need only
     * a single null check.
     */
    private fun getDirectories(settings: LaravelIdeaSettings): List<InertiaPageDirectory>? =
        getPackage(settings)?.directories.takeUnless { it.isNullOrEmpty() }

    private fun getPackage(settings: LaravelIdeaSettings) = settings.project
        .getService(InertiaPackage::class.java)
        ?.takeIf { it.enabled() }
}
