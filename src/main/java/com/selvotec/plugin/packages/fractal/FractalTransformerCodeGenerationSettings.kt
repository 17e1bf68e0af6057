/*
 * Configures the Create Fractal Transformer generation with fixed constructor values. These
 * include the League\Fractal\TransformerAbstract class name and two options: a choice of Eloquent
 * class to transform and the relations mode.
 */
package com.selvotec.plugin.packages.fractal

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings

class FractalTransformerCodeGenerationSettings : ClassCodeGenerationSettings(
    "createFractalTransformer",
    "Create Fractal Transformer",
    "Transformers",
    "League\\Fractal\\TransformerAbstract",
    "Transformer",
    "Laravel Ideal Class",
    "",
    listOf(
        EloquentClassOption("createFractalTransformer.classToTransform", "Class to transform", false),
        FractalRelationsOption()
    )
) {
    /**
     * The return type narrows to the Fractal generator. Each call builds a new generator bound to
     * the class name, these settings and the plugin settings.
     */
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ): FractalTransformerCodeGenerator {
        return FractalTransformerCodeGenerator(generationClassName, this, settings)
    }
}
