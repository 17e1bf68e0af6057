/*
 * Describes a new translation string as an ordered mix of literal parts and named parameters, and
 * renders both the localized text and the PHP parameter array for it. placeCodes is walked in
 * order: each PARAMETER code takes the next parameter slot, and every other code takes the next
 * entry of parts.
 */
package com.selvotec.plugin.translation.models

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class NewTranslationKeyRequest(
    val placeCodes: List<String>, // STRING or PARAMETER
    val parts: List<String>,
    val parameters: List<TranslationKeyParameter>,
) {
    /**
     * places holds the ordinal slots, counted among PARAMETER codes only, that this parameter
     * fills.
     */
    class TranslationKeyParameter(
        val name: String,
        val code: String,
        val places: Set<Int>,
        val raw: Boolean,
    ) {
        /**
         * Non-raw code is wrapped in e() only when at least one parameter of the request is raw;
         * otherwise all code passes through unchanged.
         */
        fun getReadyCode(request: NewTranslationKeyRequest): String {

            if (!request.needToEscapeParameters()) {
                return code
            }

            return if (raw)
                code
            else
                "e($code)"
        }

        fun cloneWithNewName(newName: String): TranslationKeyParameter {
            return TranslationKeyParameter(
                newName,
                code,
                places,
                raw
            )
        }
    }

    fun needToEscapeParameters(): Boolean {
        return parameters.any { it.raw }
    }

    /**
     * Maps each parameter slot to the index of its parameter; if two parameters claim the same
     * slot, the later one wins.
     */
    private fun getParameterPlacesMap(): Map<Int, Int> {
        return parameters
            .mapIndexed { i, parameter -> parameter.places.map { it to i } }
            .flatten()
            .toMap()
    }

    /**
     * Names are applied by position, so a list of the wrong size leaves this request as it is.
     */
    fun cloneWithNewParameterNames(newNames: List<String>): NewTranslationKeyRequest {
        if (newNames.size != this.parameters.size) {
            return this
        }

        return NewTranslationKeyRequest(
            placeCodes,
            parts,
            parameters.mapIndexed { index, parameter ->
                parameter.cloneWithNewName(newNames[index])
            }
        )
    }

    /**
     * Example: codes [S, P, S], parts ["Hi ", "!"], one parameter named name with places {0},
     * prefix ":" and empty suffix give "Hi :name!". getValue throws if a slot has no parameter.
     */
    fun getFullLocalizationString(settings: LaravelIdeaSettings): String {
        var partsIndex = 0
        var parametersIndex = 0
        val parameterPlacesMap = getParameterPlacesMap()

        return placeCodes.joinToString("") {
            if (it == PARAMETER) {
                settings.translation.generationParameterPrefix +
                        parameters[
                                parameterPlacesMap.getValue(parametersIndex++)
                        ].name +
                        settings.translation.generationParameterSuffix
            } else {
                parts[partsIndex++]
            }
        }
    }

    /**
     * Produces an argument tail such as ", ['n' => $n]", or an empty string when there are no
     * parameters.
     */
    fun getParametersCode(): String {
        if (parameters.isEmpty()) {
            return ""
        }

        return ", [" + parameters.joinToString(", ") {
            "'${it.name}' => ${it.getReadyCode(this)}"
        } + "]"
    }

    companion object {
        const val STRING = "S"
        const val PARAMETER = "P"
    }
}
