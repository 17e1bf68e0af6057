/*
 * Describes a relation call with no static target model. It has no indexed parameters and no
 * owning-model mapping, and it never yields key info.
 */
package com.selvotec.plugin.eloquent.meta.relation

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.EloquentSpecificClasses
import com.selvotec.plugin.eloquent.meta.EloquentModelChecker
import com.lorlalin.plugin_pack.strings.capitalize

class MorphRelationMethod(
        name: String, isMany: Boolean, outside: Boolean
) : RelationMethod(name, isMany, outside) {
    override fun allIndices(): Set<Int> = setOf()
    /**
     * The builder name is capitalised into the Relations class name, e.g. "morphTo" gives
     * `\Illuminate\Database\Eloquent\Relations\MorphTo`.
     */
    override fun relationClassFqn(): Fqn = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\${name.capitalize()}")

    /**
     * Returns the generic Eloquent model class whatever the call's arguments are.
     */
    override fun relatedModelFqn(methodReference: MethodReference, modelChecker: EloquentModelChecker): Fqn = EloquentSpecificClasses.eloquentModelClass
    override fun getOwningModelByParameterIndex(index: Int): Int? = null
    /**
     * Always null, so `EloquentRelationMeta.getRelationMethodInfo` skips such calls and keeps
     * searching.
     */
    override fun getEloquentRelationMethodInfo(methodReference: MethodReference, localFieldGetter: (outside: Boolean) -> String): EloquentRelationMethodInfo? = null

    companion object {
        /**
         * Only an inside (outside = false) factory is offered.
         */
        fun inside(name: String, isMany: Boolean) = MorphRelationMethod(name, isMany, false)
    }
}
