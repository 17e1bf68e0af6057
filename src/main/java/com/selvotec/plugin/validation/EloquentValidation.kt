/*
 * Builds Laravel validation rules for Eloquent model fields and emits them as PHP source. Each
 * instance fills its rule list once at construction from the field's type, its name and an
 * optional resolved relation. It then renders the rules as one quoted pipe-joined string or as a
 * bracketed list of quoted rules. The companion functions choose between the two formats from the
 * project settings and merge in extra rules supplied by the caller.
 */
package com.selvotec.plugin.validation

import com.intellij.openapi.project.Project
import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.eloquent.meta.field.EloquentField
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation
import com.selvotec.plugin.extension.settings.LaravelIdeaPersonalSettings
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.LaravelCodeGeneration
import com.lorlalin.plugin_pack.linkedListOf

class EloquentValidation(
    private val field: EloquentField,
    private val modelMeta: EloquentModelMeta? = null,
    private val relation: EloquentRelation? = null,
) {
    /**
     * Declared above the init block, so the list already exists when initialize runs; the
     * companion code also appends to it after construction.
     */
    private val rules = linkedListOf<ValidationRuleDefinition>()

    init {
        initialize()
    }

    /**
     * Joins the rules with a pipe; for example, a nullable int field gives nullable|integer.
     */
    val oneString: String
        get() = rules.joinToString("|")

    /**
     * Quotes each rule through the generation settings and joins them with the default
     * comma-and-space separator; callers add the brackets.
     */
    fun getArrayOfString(generation: LaravelCodeGeneration): String {
        return rules.joinToString {
            it.quote(generation)
        }
    }

    private fun initialize() {
        // Nullable fields get nullable and non-null fields get required, but non-null booleans get
        // no presence rule at all.
        if (field.type.isNullable) {
            rules.add(ValidationRuleDefinition("nullable"))
        } else if (!field.type.isBoolean) {
            rules.add(ValidationRuleDefinition("required"))
        }

        // Relation fields get only an exists rule and then stop. If the related class or the
        // relation method cannot be resolved, only the presence rule remains.
        if (relation != null && modelMeta != null) {
            val relationClassInfo = relation.classInfo()
            val relationMethodInfo = relation.relationMethodInfo(modelMeta)

            if (relationClassInfo != null && relationMethodInfo != null) {
                val table = relationClassInfo.guessTableName().value
                val overriddenForeignKey = relationMethodInfo.overriddenForeignKey

                // The column is named only when the relation overrides the foreign key with
                // something other than the related primary key, so the rule is exists:users,uuid
                // rather than exists:users.
                if (overriddenForeignKey != null && overriddenForeignKey != relationClassInfo.primaryKey) {
                    rules.add(ValidationRuleDefinition("exists:$table,$overriddenForeignKey"))
                } else {
                    rules.add(ValidationRuleDefinition("exists:$table"))
                }
            }
            return
        }

        // If relation is not resolved then usual field
        if (field.type.isArray) {
            // Array fields keep only the presence rule.
            return
        }

        // These type checks run in order and the first match wins, so a type that reports more
        // than one flag gets only the earlier rule.
        if (field.type.isBoolean) {
            rules.add(ValidationRuleDefinition("boolean"))
            return
        }

        if (field.type.isDate) {
            rules.add(ValidationRuleDefinition("date"))
            return
        }

        if (field.type.isInt) {
            rules.add(ValidationRuleDefinition("integer"))
            return
        }

        if (field.type.isDecimal) {
            rules.add(ValidationRuleDefinition("decimal:2"))
            return
        }

        if (field.type.isFloat) {
            rules.add(ValidationRuleDefinition("numeric"))
            return
        }

        // Only fields with no relation and no matched type reach this name check; for example, a
        // non-null customer_email gets required, email and max:254.
        if (field.name == "email" || field.name.endsWith("_email")) {
            rules.add(ValidationRuleDefinition("email"))
            rules.add(ValidationRuleDefinition("max:254"))
            return
        }
    }


    companion object {

        /**
         * Built without model metadata, so no exists rule can appear; the format comes only from
         * the personal array-style setting.
         */
        fun getStringOrArrayForField(field: EloquentField, project: Project) : String {
            val arrayStyleFormat = LaravelIdeaPersonalSettings.getInstance(project).eloquentValidationArrayStyleFormat
            val eloquentValidation = EloquentValidation(field)
            val generationSettings = LaravelIdeaSettings.getInstance(project).codeGeneration

            return if (arrayStyleFormat) {
                "[${eloquentValidation.getArrayOfString(generationSettings)}]"
            } else generationSettings.quote(eloquentValidation.oneString)
        }

        fun getEloquentModelValidationArray(
            project: Project,
            modelMeta: EloquentModelMeta,
            additionalRules: Map<String, List<ValidationRuleDefinition>> = mapOf()
        ): String {
            return getEloquentModelValidationCode(project, modelMeta, additionalRules = additionalRules)
        }

        fun getEloquentModelValidationCode(
            project: Project,
            modelMeta: EloquentModelMeta,
            existingFields: List<String> = emptyList(),
            additionalRules: Map<String, List<ValidationRuleDefinition>> = mapOf()
        ): String {
            // Names given by the caller and the model's service fields are left out of the entries
            // that come from the model.
            val fieldsToIgnore = existingFields + modelMeta.serviceFieldNames

            val hasNotLiteralRules = additionalRules.any { it.value.any { rule -> !rule.isLiteral } }

            // Any additional rule whose isLiteral is false forces array style, even when the
            // personal setting is off.
            val arrayStyleFormat = LaravelIdeaPersonalSettings
                .getInstance(project).eloquentValidationArrayStyleFormat || hasNotLiteralRules

            val settings = LaravelIdeaSettings.getInstance(project)

            val relationFieldsMap = modelMeta.relationsFieldMap

            val generationSettings = LaravelIdeaSettings.getInstance(project).codeGeneration

            val alreadyAddedFields = linkedListOf<String>()

            val eloquentRuleStrings = modelMeta
                .orderedFields()
                .filter { !fieldsToIgnore.contains(it.name) }
                .map { field ->
                val eloquentValidation = EloquentValidation(field, modelMeta, relationFieldsMap[field.name])

                // Additional rules for this field; rules already generated are skipped
                if (additionalRules.containsKey(field.name)) {
                    // Rules equal to ones already generated are dropped before appending. The
                    // field is then recorded so that its extra rules are not emitted a second time
                    // below.
                    val rulesToAdd = additionalRules[field.name]?.minus(eloquentValidation.rules).orEmpty()

                    eloquentValidation.rules.addAll(rulesToAdd)
                    alreadyAddedFields.add(field.name)
                }

                val rulesString = if (arrayStyleFormat) {
                    "[${eloquentValidation.getArrayOfString(generationSettings)}]"
                } else generationSettings.quote(eloquentValidation.oneString)

                "${settings.codeGeneration.quote(field.name)} => $rulesString,"
            }

            // Extra-rule keys that never matched an emitted field become their own entries after
            // the model fields; this includes keys that were excluded earlier.
            val arrayKeyStrings = additionalRules
                .filter { !alreadyAddedFields.contains(it.key) }
                .map { (fieldName, rules) ->
                    "${
                        ValidationRuleDefinition.getArrayKey(
                            fieldName,
                            rules,
                            generationSettings,
                            arrayStyleFormat
                        )
                    },"
                }

            // One entry per line, each ending in a comma.
            return (eloquentRuleStrings + arrayKeyStrings).joinToString("\n")
        }
    }
}
