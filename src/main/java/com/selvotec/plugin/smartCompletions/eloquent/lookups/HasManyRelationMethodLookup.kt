package com.selvotec.plugin.smartCompletions.eloquent.lookups

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.decapitalize
import com.lorlalin.plugin_pack.strings.pluralize

/** hasMany relation by a foreign key of the related table: foreignKey references localKey of this model's table */
class HasManyRelationMethodLookup(
    settings: LaravelIdeaSettings,
    phpClass: PhpClass,
    relationModelFqn: Fqn,
    localKey: String,
    foreignKey: String,
) : HasRelationMethodLookup(settings, phpClass, relationModelFqn, EloquentSpecificClasses.hasManyRelationFqn, "hasMany", localKey, foreignKey) {
    override val relationName: String = relationModelFqn.className.decapitalize().pluralize()
}
