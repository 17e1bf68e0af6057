/*
 * Offers, and then runs, creation of a Filament resource class as a follow-up step when a new
 * model is created. Both canGenerate and generate go through getCodeGenerator. That method yields
 * null when no class name is recorded under ID or no createFilamentResource settings exist;
 * canGenerate then still answers yes, and generate does nothing.
 */
package com.selvotec.plugin.packages.filament

import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration

class NewModelFilamentResourcePostGeneration(settings: LaravelIdeaSettings) :
    NewModelPostGeneration(settings, ID, "Filament resource", "\${MODEL_NAME}Resource") {
    override fun canGenerate(dto: NewModelDto): CanGenerate {
        val codeGenerator = getCodeGenerator(dto)

        if (codeGenerator != null && !codeGenerator.canGenerate()) {
            return CanGenerate.no("Filament resource class already exists")
        }

        return CanGenerate.yes()
    }

    override fun generate(dto: NewModelDto) {
        getCodeGenerator(dto)?.generateCode()
    }

    private fun getCodeGenerator(dto: NewModelDto): FilamentResourceCodeGenerator? {
        // The target name comes from the per-step map keyed by this step's id, and the new model's
        // module is reused for it.
        val className = dto.postGenerationClassNames[id] ?: return null
        val codeSettings = settings.getCodeGenerationSettings("createFilamentResource") ?: return null
        val generationClassName = GenerationClassName(className, dto.className.moduleName)

        // Model metadata is passed as a lambda, so the cast to EloquentModelMeta runs only when
        // the generator invokes it.
        return FilamentResourceCodeGenerator(
            generationClassName,
            codeSettings,
            settings,
            getEloquentModelMeta = { dto.modelMeta as EloquentModelMeta },
        )
    }

    companion object {
        const val ID: String = "filamentResource"
    }
}
