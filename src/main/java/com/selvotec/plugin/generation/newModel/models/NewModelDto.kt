/*
 * Holds what is needed to generate a new model: settings, class name, table name, content parts
 * and the selected post-generation class names. Instances can only be built through create, which
 * adds a casts part and the parts of each selected post-generation. Fields, the timestamps check
 * and the model meta all come from that combined part list.
 */
package com.selvotec.plugin.generation.newModel.models

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.newModel.ModelGenerationSettings
import com.selvotec.plugin.generation.newModel.models.parts.NewModelCastsPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelPart
import com.selvotec.plugin.generation.newModel.models.parts.NewModelTimestampsPart
import com.selvotec.plugin.generation.newModel.postGenerations.NewModelPostGeneration
import com.selvotec.plugin.generation.newModel.postGenerations.eloquentMeta.NewModelEloquentModelMeta

class NewModelDto private constructor(
    val settings: LaravelIdeaSettings,
    val className: GenerationClassName,
    val tableName: String,
    val parts: List<NewModelPart>,
    val postGenerationClassNames: Map<String, String>,
) {
    companion object {
        /**
         * Parts keep this order: the caller's parts, then the casts part, then post-generation
         * parts, so fields follow the same order.
         */
        fun create(
            settings: LaravelIdeaSettings,
            className: GenerationClassName,
            tableName: String,
            parts: List<NewModelPart>,
            postGenerationClassNames: Map<String, String>,
        ) = NewModelDto(
            settings,
            className,
            tableName,
            parts
                .plus(NewModelCastsPart())
                .plus(getPostGenerationParts(settings, postGenerationClassNames)),
            postGenerationClassNames
        )

        private fun getPostGenerationParts(
            settings: LaravelIdeaSettings,
            postGenerationClassNames: Map<String, String>,
        ): List<NewModelPart> {
            // Only post-generations whose id is a key of the map are kept; the map's values are
            // not read here.
            return NewModelPostGeneration
                .getAll(settings)
                .filter { it.id in postGenerationClassNames.keys }
                .flatMap { it.getNewModelParts() }
        }
    }

    val modelClassFqn: Fqn by lazy {
        className.getFullClassFqn(settings, ModelGenerationSettings())
    }
    val modelMeta: NewModelEloquentModelMeta = NewModelEloquentModelMeta(modelClassFqn, this)
    /**
     * Recomputed on every access by flattening each part's fields in part order.
     */
    val fields: List<NewModelField> get() = parts.flatMap { it.fields }

    fun hasTimestamps(): Boolean {
        return parts.any { it is NewModelTimestampsPart }
    }

    fun getPostGenerationClassFqn(postGenerationId: String, codeGenerationId: String): Fqn? {
        // Returns null if this post-generation was not selected or no settings exist for the code
        // generation id; the class goes into the model's module.
        val postGenerationClassName = postGenerationClassNames[postGenerationId] ?: return null
        val generationSettings = settings.getCodeGenerationSettings(codeGenerationId) ?: return null
        val generationClassName = GenerationClassName(postGenerationClassName, className.moduleName)
        return generationClassName.getFullClassFqn(settings, generationSettings)
    }
}
