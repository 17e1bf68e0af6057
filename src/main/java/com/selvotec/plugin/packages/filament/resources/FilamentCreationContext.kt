/*
 * Holds the settings, the package, the optional model metadata and two flags that are used while
 * generating Filament resource code. It splits the package's title field setting into candidate
 * names, then uses them to pick a display field for each single relation and one for the model
 * itself. Child contexts keep everything except the model metadata.
 */
package com.selvotec.plugin.packages.filament.resources

import com.selvotec.plugin.eloquent.meta.EloquentModelMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.filament.FilamentPackage
import com.lorlalin.plugin_pack.strings.toListByDelimiter

class FilamentCreationContext(
    val settings: LaravelIdeaSettings,
    val filamentPackage: FilamentPackage,
    val eloquentModelMeta: EloquentModelMeta?,
    val addInfolist: Boolean,
    val addFieldLabels: Boolean,
) {
    fun quote(s: String): String = settings.codeGeneration.quote(s)

    fun createChildContext(childEloquentMeta: EloquentModelMeta): FilamentCreationContext =
        FilamentCreationContext(settings, filamentPackage, childEloquentMeta, addInfolist, addFieldLabels)


    /**
     * The candidate names are checked in this order when choosing each relation's field in
     * belongsToRelations.
     */
    val nameFieldNames: List<String> = filamentPackage.titleFieldNames.toListByDelimiter()

    class RelationInfo(val name: String, val nameField: String)

    // Local key of each single, non-outside relation mapped to the relation and its first matching title field
    val belongsToRelations: Map<String, RelationInfo> by lazy {
        // The map is built on first access; with no model metadata it is empty.
        eloquentModelMeta?.orderedRelations()
            ?.mapNotNull { r -> r.relationMethodInfo(eloquentModelMeta)?.let { r to it } }
            ?.filter { (r, m) -> !r.isMulti() && !m.outside }
            ?.mapNotNull { (r, m) ->

                val fieldNames = (r.classInfo()?.fields?.map { f -> f.name } ?: return@mapNotNull null)

                val nameField = nameFieldNames.firstOrNull { f -> f in fieldNames } ?: return@mapNotNull null

                m.localField to RelationInfo(r.name, nameField)
            }
            ?.toMap() ?: emptyMap()
    }

    fun getTitleField(): String {
        // With no model metadata, the generic "title" is returned.
        val eloquentModelMeta = eloquentModelMeta ?: return "title"

        val fieldNames = eloquentModelMeta.orderedFields().map { it.name }

        // intersect keeps the model's field order, so the model's own order sets the priority
        // here: fields [id, name, title] with candidates [title, name] give "name". With no match,
        // the result is the primary key.
        return fieldNames.intersect(nameFieldNames).firstOrNull() ?: eloquentModelMeta.primaryKey
    }
}
