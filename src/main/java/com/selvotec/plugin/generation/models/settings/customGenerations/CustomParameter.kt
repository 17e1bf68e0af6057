/*
 * Describes one user-defined parameter of a custom generation and turns it into a code generation
 * option for the generation form. The `type` string picks the option class in `createOption`, and
 * the other fields are passed into that option's constructor. The companion holds the accepted
 * type keys and display labels for them.
 */
package com.selvotec.plugin.generation.models.settings.customGenerations

import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.CodeGenerationOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.options.ProjectClassOption
import com.selvotec.plugin.generation.models.options.TextOption
import com.lorlalin.plugin_pack.Copyable
import java.util.UUID

/**
 * Every property has a default, so the class can be built with no arguments, and each new instance
 * gets a fresh random `id`.
 */
@FixedClass
data class CustomParameter(
    var type: String = "",
    var title: String = "",
    var templateVariableName: String = "",
    var defaultValue: String = "",
    var optional: Boolean = true,
    var meta: MutableMap<String, String> = linkedMapOf(),
    var id: String = UUID.randomUUID().toString()
) : Copyable<CustomParameter> {
    companion object {
        const val TYPE_CHECKBOX = "checkbox";
        const val TYPE_STRING = "string";
        const val TYPE_PROJECT_CLASS = "class";
        const val TYPE_ELOQUENT_CLASS = "eloquent_class";
        const val TYPE_COMBOBOX = "combobox";

        /**
         * Maps type keys to display labels. It has four entries, while `allKeys` lists five keys.
         */
        val allTypes = mapOf(
            TYPE_CHECKBOX to "Checkbox",
            TYPE_STRING to "Just a text",
            TYPE_PROJECT_CLASS to "Project class",
            TYPE_ELOQUENT_CLASS to "Eloquent class"
        )
        val allKeys = listOf(TYPE_CHECKBOX, TYPE_STRING, TYPE_PROJECT_CLASS, TYPE_ELOQUENT_CLASS, TYPE_COMBOBOX)
    }
    /**
     * The string form is only the title, not the full data class dump.
     */
    override fun toString(): String = title
    /**
     * `copy()` is shallow: the copy keeps the same `id` and refers to the same `meta` map
     * instance.
     */
    override fun createCopy() = copy()
    /**
     * Returns null for `TYPE_COMBOBOX` and for any unknown type string, so callers must handle a
     * parameter that yields no option.
     */
    fun createOption(): CodeGenerationOption? {
        return when (type) {
            // `optional` is passed twice: once as the option's own flag and once to allow an empty
            // value in the template.
            TYPE_STRING -> TextOption(id, title, templateVariableName, optional = optional, allowEmptyValuesInTemplate = optional)
            TYPE_PROJECT_CLASS -> ProjectClassOption(id, title, templateVariableName, optional)
            TYPE_ELOQUENT_CLASS -> EloquentClassOption(id, title, optional, templateVariableName)
            // The checkbox starts checked when `defaultValue` is any non-empty string, and
            // unchecked only when it is empty.
            TYPE_CHECKBOX -> CheckboxOption(id, title, templateVariableName, defaultValue != "")
            else -> {
                null
            }
        }
    }
}
