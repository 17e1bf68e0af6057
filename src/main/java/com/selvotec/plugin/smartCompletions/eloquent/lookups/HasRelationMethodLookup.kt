/*
 * Shared base for hasOne and hasMany items. The foreign key is the relation's id key, and
 * fieldsCode appends key arguments only when they differ from the defaults implied by this model's
 * class name.
 */
package com.selvotec.plugin.smartCompletions.eloquent.lookups

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

/** Base of hasOne/hasMany: the keys are written only when they differ from Laravel's defaults */
abstract class HasRelationMethodLookup(
    settings: LaravelIdeaSettings,
    private val phpClass: PhpClass,
    relationModelFqn: Fqn,
    returnClassFqn: Fqn,
    methodName: String,
    private val localKey: String,
    private val foreignKey: String,
) : RelationMethodLookup(settings, relationModelFqn, returnClassFqn, methodName) {
    override val idKey: String get() = foreignKey

    /**
     * The foreign key precedes the local key in the argument list, so a local key other than id
     * forces both. With local key id, the foreign key is written alone unless it equals the
     * snake-cased class name plus _id.
     */
    override val fieldsCode: String
        get() = when {
            localKey != "id" -> ", ${settings.codeGeneration.quote(foreignKey)}, ${settings.codeGeneration.quote(localKey)}"
            foreignKey != phpClass.name.fromCamelToSnakeCase() + "_" + localKey -> ", ${settings.codeGeneration.quote(foreignKey)}"
            else -> ""
        }
}
