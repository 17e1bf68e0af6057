/*
 * Writes one Nova relation field line for an Eloquent relation. The field class comes from the
 * relation method, the caption and attribute come from the relation name, and except for MorphTo
 * the related model's Nova resource class is added when one is found.
 */
package com.selvotec.plugin.packages.nova.generators

import com.selvotec.plugin.eloquent.meta.relation.EloquentRelation
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMethodInfo
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.packages.nova.NovaPackage
import com.lorlalin.plugin_pack.strings.capitalize
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase
import java.util.LinkedList

/** Adds the Nova relation field (`BelongsTo::make('User', 'user', UserResource::class)`) of one Eloquent relation to [code]. */
class NovaResourceRelationCodeGenerator(
    private val settings: LaravelIdeaSettings,
    private val novaPackage: NovaPackage,
    private val relation: EloquentRelation,
    private val relationInfo: EloquentRelationMethodInfo,
    private val code: LinkedList<String>,
    private val usages: ClassUsagesSet,
    private val translation: String,
) {
    fun generate() {
        // Relation methods missing from the map produce no code at all.
        val fieldClass = novaRelationFields[relationInfo.relationMethod] ?: return
        val fieldClassName = usages.addWithSuffix("Laravel\\Nova\\Fields\\$fieldClass", "Field")
        // The camelCase relation name is converted to snake case first, because
        // getNovaFieldCaption splits on underscores.
        val caption = getNovaFieldCaption(settings, novaPackage, relation.name.fromCamelToSnakeCase(), translation)
        // MorphTo gets no resource argument. For the other classes, a missing model class or
        // resource simply drops the third argument from the list.
        val resourceClass = if (fieldClass == "MorphTo") null else relation.modelClassFqn()
            ?.let { novaPackage.findModelResource(settings, it.value) }
            ?.fqn
            ?.let { usages.addWithSuffix(it, "Resource") }
        val arguments = listOfNotNull(caption, settings.codeGeneration.quote(relation.name), resourceClass?.let { "$it::class" })
        code.add("$fieldClassName::make(${arguments.joinToString(", ")}),")
        code.add("")
    }

    private companion object {
        /**
         * Each name maps to its capitalized form, e.g. hasManyThrough to HasManyThrough.
         * morphedByMany is added separately because its field class is MorphToMany.
         */
        val novaRelationFields = listOf(
            "belongsTo", "belongsToMany", "hasOne", "hasMany", "hasOneThrough", "hasManyThrough",
            "morphTo", "morphOne", "morphMany", "morphToMany",
        ).associateWith { it.capitalize() } + ("morphedByMany" to "MorphToMany")
    }
}
