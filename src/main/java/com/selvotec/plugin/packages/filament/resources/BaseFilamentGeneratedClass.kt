/*
 * Base for classes that emit Filament PHP source as lists of code lines built from an Eloquent
 * model's fields. Subclasses pick fields with getFields and the filter extensions, then start each
 * element with getMakeCode. They chain label, required and searchable calls onto the same list and
 * close each element with finishElement. removeLastIfEmpty then drops a trailing blank separator.
 * Class names go through the generated file's addFqn, and the emitted code uses the names it
 * returns.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.lorlalin.plugin_pack.strings.capitalize

abstract class BaseFilamentGeneratedClass(
    protected val context: FilamentCreationContext,
    protected val generatedFile: GeneratedClassFile,
    protected val fieldToIgnore: List<String> = emptyList()
) {
    protected val version = context.filamentPackage.filamentVersion
    protected fun getModelClassName(meta: EloquentModelMeta) = generatedFile.classCode.addFqn(meta.fqn)

    /**
     * Emits "<Class>::make(<quoted name>)", using anotherName in place of the field name when
     * given, then the field's label unless addLabel is false.
     */
    protected fun getMakeCode(field: EloquentField, code: MutableList<String>, fqn: String, anotherName: String? = null, addLabel: Boolean = true) {
        val fqnName = generatedFile.classCode.addFqn(fqn)
        val name = anotherName ?: field.name
        code.add("$fqnName::make(${context.quote(name)})")
        if (addLabel) {
            addLabel(field, code)
        }
    }

    /**
     * Only search fields get these calls, and they always get both searchable and sortable.
     */
    protected fun addSearchableForColumn(field: EloquentField, code: MutableList<String>) {
        if (field.isSearchField()) {
            code.add(SEARCHABLE_METHOD)
            code.add("->sortable()")
        }
    }

    /**
     * A field counts as searchable when it is one of the context's name fields or is named slug.
     */
    protected fun EloquentField.isSearchField() = name in context.nameFieldNames || name == "slug"

    protected fun addDateLabel(field: EloquentField, code: MutableList<String>) {
        // Timestamp-style names get a date caption: "email_verified_at" drops "_at", splits into
        // email and verified, capitalizes each and becomes "Email Verified Date"; other fields
        // fall back to addLabel.
        if (field.name.endsWith("_at")) {
            val caption = field.name
                .removeSuffix("_at")
                .split("_")
                .joinToString(" ") { it.capitalize() } + " Date"

            code.add("->label('$caption')")
        } else {
            addLabel(field, code)
        }
    }

    protected fun addLabel(field: EloquentField, code: MutableList<String>) {
        if (context.addFieldLabels) {
            // The caption is the snake_case name split and capitalized, e.g. "first_name" becomes
            // "First Name", and it is emitted only when the context asks for field labels.
            val caption = field.name.split("_").joinToString(" ") { it.capitalize() }
            code.add("->label('$caption')")
        }
    }

    protected fun finishElement(code: MutableList<String>) {
        // Appends a comma to the last line, so code must not be empty; an optional blank separator
        // line follows it.
        code[code.lastIndex] = code.last() + ","
        if (context.filamentPackage.extraLineBetweenFields) {
            code.add("")
        }
    }

    /**
     * Drops the blank separator that finishElement may leave after the final element.
     */
    protected fun removeLastIfEmpty(code: MutableList<String>) {
        if (code.isNotEmpty() && code.last() == "") {
            code.removeAt(code.lastIndex)
        }
    }

    protected fun addRequired(field: EloquentField, code: MutableList<String>) {
        // Only non-nullable field types get required().
        if (!field.type.isNullable) {
            code.add("->required()")
        }
    }

    /**
     * Maps the model's created/updated column names to fixed captions, falling back to the default
     * names when the model or a name is missing; computed once on first use.
     */
    protected val dateReadOnlyFields by lazy {
        val createdAt = context.eloquentModelMeta?.createdAtFieldName ?: "created_at"
        val updatedAt = context.eloquentModelMeta?.updatedAtFieldName ?: "updated_at"
        mapOf(
            createdAt to "Created Date",
            updatedAt to "Last Modified Date"
        )
    }

    /**
     * Empty when the context has no model meta; otherwise keeps the model's field order and drops
     * attribute fields and any name in the ignore set built below.
     */
    protected fun getFields(additionalFieldsToIgnore: List<String> = emptyList()): List<EloquentField> {
        val meta = context.eloquentModelMeta ?: return emptyList()
        // "token" is always ignored, together with the argument list, the constructor list and,
        // for soft-deleting models, the soft-delete column.
        val fieldsToIgnore = mutableSetOf("token")
        fieldsToIgnore.addAll(additionalFieldsToIgnore)
        fieldsToIgnore.addAll(fieldToIgnore)
        if (meta.hasSoftDeletes()) {
            fieldsToIgnore.add(meta.softDeletedFieldName)
        }

        return meta.orderedFields().filter {
            !it.isAttribute && it.name !in fieldsToIgnore
        }
    }

    fun List<EloquentField>.filterForTableAndInfolist(): List<EloquentField> {
        return filter {
            // Drops fields with any underscore part equal to token or password, e.g.
            // "remember_token" or "password", but keeps "passwords".
            it.name.split("_").intersect(setOf("token", "password")).isEmpty()
        }
    }

    fun List<EloquentField>.filterForForm(): List<EloquentField> {
        return filterNot {
            // Forms drop only fields with a token part, so password fields stay in the list.
            it.name.split("_").contains("token")
        }
    }

    companion object  {
        protected const val SEARCHABLE_METHOD = "->searchable()"
    }
}
