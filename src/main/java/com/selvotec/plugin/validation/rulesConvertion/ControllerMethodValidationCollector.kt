/*
 * Gathers the validation rules that apply to a controller method, keyed by field name, and can
 * render them as nested JSON. collect first takes rules from each form request class that a
 * parameter's declared type resolves to. It then merges in rules for the method's own validated
 * fields. toJson calls collect, sorts the field names and passes each dotted name, split into a
 * path, to JsonGenerationHelper. No state is kept between calls.
 */
package com.selvotec.plugin.validation.rulesConvertion

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.helpers.getPossibleClassFqn
import com.selvotec.plugin.common.helpers.isRealAndNotStub
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.request.fields.RequestFields
import com.selvotec.plugin.validation.KeyValueElement
import com.selvotec.plugin.validation.ValidationRuleDefinition
import com.selvotec.plugin.validation.collectValueRules

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

class ControllerMethodValidationCollector() {

    fun collect(method: Method): Map<String, List<ValidationRuleDefinition>> {
        val result: MutableMap<String, List<ValidationRuleDefinition>> = mutableMapOf()

        for(parameter in method.parameters) {
            // A parameter whose declared type has no class FQN yields null and is skipped; one FQN
            // may match several indexed classes, and each is read.
            formRequestClass(parameter)?.forEach { clazz ->
                collectFormRequestRules(clazz)?.let { rules ->
                    mergeInto(rules, result)
                }
            }
        }

        RequestFields.getCurrentMethodValidationFields(method).forEach { (key, value) ->
            val el = value.parent.parent
            KeyValueElement.from(el)?.let{
                el ->
                result.merge(key, el.collectValueRules()?:return@let) { a,b -> a + b }
            }

        }

        // The method-level merge only concatenates, so duplicates are removed here using the
        // definitions' equality.
        return result.mapValues { (_,v) -> v.distinct() }
    }

    fun toJson(method: Method, prettyFormat: Boolean = true): String? {
        val rules = collect(method).toSortedMap()
        // A method with no rules gives null rather than an empty JSON object.
        if(rules.isEmpty()) return null

        val result = mutableMapOf<String,JsonElement>()
        val gen = JsonGenerationHelper()

        // Field names use dot notation for nested fields
        for ((fieldName, validationList) in rules) {
            // For example "user.address.city" becomes the path [user, address, city].
            val path = fieldName.split(".")
            gen.insertPath(result, path, validationList)
        }

        val jsonObject = buildJsonObject {
            for ((key,value) in result) {
                put(key, value)
            }
        }

        return Json {
            this.prettyPrint = prettyFormat
        }.encodeToString(
            JsonObject.serializer(),
            jsonObject
        )
    }

    private fun collectFormRequestRules(formRequestClass: PhpClass): Map<String, List<ValidationRuleDefinition>>? {
        val result = mutableMapOf<String, List<ValidationRuleDefinition>>()
        val validation = LaravelIdeaSettings.getInstance(formRequestClass.project).validation

        validation.getRequestFields(formRequestClass).forEach { (fieldName, fieldValidationRuleElement) ->
            result[fieldName] = fieldValidationRuleElement.collectValueRules()?:return@forEach
        }

        // An empty map becomes null so collect skips merging classes that yield no rules.
        if(result.isEmpty()) {
            return null
        }
        return result
    }

    private fun mergeInto(source: Map<String, List<ValidationRuleDefinition>>, other: MutableMap<String, List<ValidationRuleDefinition>>) {
        source.forEach { (key, value) ->
            other.merge(key,value) {a,b-> (a + b).distinct() }
        }
    }

    private fun formRequestClass(parameter: Parameter): List<PhpClass>? {
        val type = parameter.declaredType.getPossibleClassFqn()?:return null

        val index = PhpIndex.getInstance(parameter.project)
        val validation = LaravelIdeaSettings.getInstance(parameter.project).validation

        return index.getClassesByFQN(type).filter { clazz -> clazz.isRealAndNotStub() && validation.forceCheckIsRequestValidatingClass(clazz) }
    }
}
