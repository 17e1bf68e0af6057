/*
 * Handles relation methods whose local and foreign key arguments sit at fixed 1-based positions,
 * read from a call as string literals. getEloquentRelationMethodInfo reads the local key, or asks
 * localFieldGetter when the call is too short. getRelationInfo then adds the foreign key if it is
 * present. Instances come only from the inside and outside factories, which differ only in the
 * outside flag.
 */
package com.selvotec.plugin.eloquent.meta.relation

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getStringValue
import com.lorlalin.plugin_pack.strings.capitalize

class UsualRelationMethod private constructor(
    name: String,
    isMany: Boolean,
    outside: Boolean,
    private val localKeyParameterIndex: Int,
    private val foreignKeyParameterIndex: Int,
    private val foreignKey2ParameterIndices: Set<Int> = emptySet()
) : RelationMethod(name, isMany, outside) {
    /**
     * Duplicate positions collapse into one entry, since the result is a set.
     */
    override fun allIndices(): Set<Int> = setOf(localKeyParameterIndex, foreignKeyParameterIndex) + foreignKey2ParameterIndices
    override fun relationClassFqn() = Fqn("\\Illuminate\\Database\\Eloquent\\Relations\\${name.capitalize()}")

    override fun getOwningModelByParameterIndex(index: Int): Int? {
        // The foreign key position maps to model 1 and any second-level foreign key position maps
        // to model 2. Every other position, including the local key, maps to null.
        if (index == foreignKeyParameterIndex) return 1
        if (index in foreignKey2ParameterIndices) return 2
        return null
    }

    override fun getEloquentRelationMethodInfo(
        methodReference: MethodReference,
        localFieldGetter: (Boolean) -> String
    ): EloquentRelationMethodInfo? = if (methodReference.parameters.size >= localKeyParameterIndex) {
        methodReference.parameters[localKeyParameterIndex - 1]
            .getStringValue()
            ?.value
            ?.let { getRelationInfo(methodReference, it) }
    } else getRelationInfo(methodReference, localFieldGetter(outside))

    private fun getRelationInfo(
        methodReference: MethodReference,
        localField: String
    ): EloquentRelationMethodInfo? = if (methodReference.parameters.size >= foreignKeyParameterIndex) {
        methodReference.parameters[foreignKeyParameterIndex - 1]
            .getStringValue()
            ?.value
            ?.let { foreignField -> EloquentRelationMethodInfo(name, localField, foreignField, outside) }
    } else EloquentRelationMethodInfo(name, localField, null, outside)

    companion object {
        fun outside(
            name: String,
            isMany: Boolean,
            localKeyParameterIndex: Int,
            foreignKeyParameterIndex: Int,
            foreignKey2ParameterIndices: Set<Int> = emptySet(),
        ) = UsualRelationMethod(
            name,
            isMany,
            true,
            localKeyParameterIndex,
            foreignKeyParameterIndex,
            foreignKey2ParameterIndices,
        )
        fun inside(
            name: String,
            isMany: Boolean,
            localKeyParameterIndex: Int,
            foreignKeyParameterIndex: Int,
            foreignKey2ParameterIndices: Set<Int> = emptySet(),
        ) = UsualRelationMethod(
            name,
            isMany,
            false,
            localKeyParameterIndex,
            foreignKeyParameterIndex,
            foreignKey2ParameterIndices,
        )
    }
}
