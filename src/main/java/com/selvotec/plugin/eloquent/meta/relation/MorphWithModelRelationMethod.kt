/*
 * Describes polymorphic relation calls that do name a related model. It maps each builder name to
 * its Relations class, and it never yields indexed parameters, owning-model indices or key info.
 */
package com.selvotec.plugin.eloquent.meta.relation

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.classNames.Fqn
import com.lorlalin.plugin_pack.strings.capitalize

class MorphWithModelRelationMethod(
        name: String, isMany: Boolean, outside: Boolean
) : RelationMethod(name, isMany, outside) {
    override fun allIndices(): Set<Int> = setOf()

    override fun relationClassFqn(): Fqn {
        // Both "morphedByMany" and "morphToMany" resolve to the same `MorphToMany` class.
        if (name == "morphedByMany") {
            return Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\MorphToMany")
        }
        // Other names are capitalised, e.g. "morphMany" becomes `...\Relations\MorphMany`.
        return Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\${name.capitalize()}")
    }

    override fun getOwningModelByParameterIndex(index: Int): Int? = null
    /**
     * Returning null makes the walk in `EloquentRelationMeta` skip these calls.
     */
    override fun getEloquentRelationMethodInfo(methodReference: MethodReference, localFieldGetter: (outside: Boolean) -> String): EloquentRelationMethodInfo? = null

    companion object {
        /**
         * The factories differ only in the outside flag, true here and false below.
         */
        fun outside(name: String, isMany: Boolean) = MorphWithModelRelationMethod(name, isMany, true)
        fun inside(name: String, isMany: Boolean) = MorphWithModelRelationMethod(name, isMany, false)
    }
}
