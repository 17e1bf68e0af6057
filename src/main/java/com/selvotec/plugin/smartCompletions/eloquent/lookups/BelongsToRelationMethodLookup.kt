/*
 * Builds a belongsTo relation item from a column of this model's table. It derives the relation
 * name from the column and writes key arguments only where they differ from the ones that name
 * implies.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.decapitalize
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase
import com.lorlalin.plugin_pack.strings.fromSnakeToLowerCamelCase

/** belongsTo relation by a foreign key of this model's table: column references ownerKey of the related table */
class BelongsToRelationMethodLookup(
    settings: LaravelIdeaSettings,
    phpClass: PhpClass,
    relationModelFqn: Fqn,
    private val column: String,
    private val ownerKey: String,
) : RelationMethodLookup(settings, relationModelFqn, EloquentSpecificClasses.belongsToRelationFqn, "belongsTo") {
    /**
     * A column ending in _id loses that suffix before camel-casing, so parent_user_id reaches the
     * helper as parent_user; any other column falls back to the decapitalized related class name.
     */
    override val relationName: String =
        if (column.endsWith("_id")) column.removeSuffix("_id").fromSnakeToLowerCamelCase() else relationModelFqn.className.decapitalize()

    override val idKey: String get() = column

    /**
     * The column is the first key argument, so an owner key other than id forces both to be
     * written. With owner key id, column author_id and relation name author, the snake-cased name
     * plus _id equals the column and nothing is added.
     */
    override val fieldsCode: String
        get() = when {
            ownerKey != "id" -> ", ${settings.codeGeneration.quote(column)}, ${settings.codeGeneration.quote(ownerKey)}"
            column != relationName.fromCamelToSnakeCase() + "_" + ownerKey -> ", ${settings.codeGeneration.quote(column)}"
            else -> ""
        }
}
