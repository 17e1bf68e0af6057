/*
 * Chooses a Nova field class for one Eloquent field from its name and type, then appends one PHP
 * line per call in the chain to the shared code list. The last of those lines gets a comma and is
 * followed by a blank line. getNovaFieldCaption turns a snake_case name into the caption and is
 * shared with the relation generator.
 */
package com.selvotec.plugin.packages.nova.generators

import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.packages.nova.NovaPackage
import com.selvotec.plugin.packages.nova.NovaResourceFieldTranslationOption
import com.selvotec.plugin.validation.EloquentValidation
import com.lorlalin.plugin_pack.strings.capitalize
import java.util.LinkedList

/** Adds the Nova field definition (`Text::make('Name')->sortable()->rules(...)`) of one Eloquent field to [code]. */
class NovaResourceFieldsCodeGenerator(
    private val settings: LaravelIdeaSettings,
    private val novaPackage: NovaPackage,
    private val field: EloquentField,
    private val code: LinkedList<String>,
    private val usages: ClassUsagesSet,
    private val addSortables: Boolean,
    private val addValidation: Boolean,
    private val addFieldNames: Boolean,
    private val translation: String,
) {
    fun generate() {
        val nameParts = field.name.lowercase().split("_")
        val type = field.type
        // The first matching branch wins. A string column named user_password becomes Password. A
        // numeric column named content is Number, because type checks come before the long-text
        // names. A string named post_body becomes Textarea through its last name part.
        val (fieldClass, sortable) = when {
            "password" in nameParts -> "Password" to false
            type.isBoolean -> "Boolean" to true
            // For example, created_at gives DateTime, while birth_date gives Date.
            type.isDate -> (if (field.name.endsWith("_at")) "DateTime" else "Date") to true
            type.isInt || type.isFloat || type.isDecimal -> "Number" to true
            type.isArray -> "Code" to false
            field.name in longTextNames || nameParts.last() in longTextNames -> "Textarea" to false
            else -> "Text" to true
        }
        val fieldClassName = usages.addWithSuffix("Laravel\\Nova\\Fields\\$fieldClass", "Field")

        val caption = getNovaFieldCaption(settings, novaPackage, field.name, translation)
        // The attribute name is written as a second argument whenever addFieldNames is set or
        // translation is anything but NO.
        val nameArgument = if (addFieldNames || translation != NovaResourceFieldTranslationOption.NO) ", ${settings.codeGeneration.quote(field.name)}" else ""
        code.add("$fieldClassName::make($caption$nameArgument)")
        if (type.isArray) code.add("->json()")
        // A column typed as both int and float or decimal gets no step.
        if ((type.isFloat || type.isDecimal) && !type.isInt) code.add("->step(0.01)")
        if (addSortables && sortable) code.add("->sortable()")
        if (addValidation) {
            val rules = EloquentValidation(field).getArrayOfString(settings.codeGeneration)
            if (rules.isNotEmpty()) code.add("->rules($rules)")
        }
        // Appends the comma to whichever line of this field came last, e.g. "->sortable(),". The
        // list is never empty here because make() was added above.
        code[code.lastIndex] = code.last() + ","
        code.add("")
    }

    private companion object {
        val longTextNames = setOf("text", "content", "description", "body")
    }
}

/** The caption argument of a Nova field's make(), translated as [translation] says. */
internal fun getNovaFieldCaption(settings: LaravelIdeaSettings, novaPackage: NovaPackage, name: String, translation: String): String {
    val generation = settings.codeGeneration
    // Example: "first_name" gives "First Name". Empty pieces are dropped, so "a__b" gives "A B".
    val caption = name.split("_").filter { it.isNotEmpty() }.joinToString(" ") { it.capitalize() }
    // FIELD_NAME translates the prefixed raw name, and TITLE translates the caption. Any other
    // value, NO included, gives the quoted caption alone.
    return when (translation) {
        NovaResourceFieldTranslationOption.FIELD_NAME -> "__(${generation.quote(novaPackage.fieldTranslationPrefix + name)})"
        NovaResourceFieldTranslationOption.TITLE -> "__(${generation.quote(caption)})"
        else -> generation.quote(caption)
    }
}
