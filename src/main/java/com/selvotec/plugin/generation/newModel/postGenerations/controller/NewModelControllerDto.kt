/*
 * Answers the controller method builders' questions about a new model: which classes to reference,
 * whether a policy or form request was generated, and how to wrap return values. Apart from
 * modelClassFqn, which is captured once, each answer is computed on access from NewModelDto.
 */
package com.selvotec.plugin.generation.newModel.postGenerations.controller

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.newModel.models.NewModelDto
import com.selvotec.plugin.generation.newModel.postGenerations.eloquentMeta.NewModelEloquentModelMeta
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.request.Request
import com.selvotec.plugin.validation.EloquentValidation

class NewModelControllerDto(
    val settings: LaravelIdeaSettings,
    private val newModelDto: NewModelDto
) {

    val modelClassFqn = newModelDto.modelClassFqn

    private val modelMeta: NewModelEloquentModelMeta get() = newModelDto.modelMeta

    fun hasPolicy() = newModelDto.postGenerationClassNames.containsKey("policy")

    /**
     * This falls back to the Illuminate HTTP request class when no form request class is found, so
     * the store and update signatures still get a parameter type.
     */
    val requestClassFqn
        get() = newModelDto.getPostGenerationClassFqn("formRequest", "createFormRequest")
            ?: Request.illuminateHttpRequestClassFqn

    val jsonResourceFqn
        get() = newModelDto.getPostGenerationClassFqn("jsonResource", "createJsonResource")

    fun wrapByJsonResource(classCode: ClassCode, code: String): String {
        // With a resource, code such as $post becomes new <resource name>($post); without one, the
        // code is returned unchanged.
        return jsonResourceFqn?.let { "new ${classCode.addFqn(it)}($code)" } ?: code
    }

    fun needValidateCall(): Boolean {
        // Inline validation is requested exactly when there is no formRequest entry, which is when
        // store and update do not use validated().
        return !newModelDto.postGenerationClassNames.containsKey("formRequest")
    }

    fun getValidationRulesCode(): String {
        return EloquentValidation.getEloquentModelValidationArray(settings.project, modelMeta)
    }

}
