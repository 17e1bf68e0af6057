/*
 * Models one Eloquent relation-building method by name, a many flag and an outside flag.
 * Subclasses define key argument positions and key extraction. The default relatedModelFqn takes
 * the first argument as a class name and keeps it only if the model checker accepts it.
 */
package com.selvotec.plugin.eloquent.meta.relation

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.eloquent.meta.EloquentModelChecker

abstract class RelationMethod(
    val name: String,
    val isMany: Boolean,
    val outside: Boolean
) {
    abstract fun allIndices(): Set<Int>
    abstract fun relationClassFqn(): Fqn

    open fun relatedModelFqn(methodReference: MethodReference, modelChecker: EloquentModelChecker): Fqn? {
        // This guard keeps parameters[0] from being read on a call with no arguments.
        if (methodReference.parameters.isEmpty()) return null

        return methodReference.parameters[0].getStringValue()?.value?.let {
            // A slash-separated name such as App/Models/User is turned into backslash form before
            // it is normalized.
            it.replace('/', '\\')
                .getNormalizedNamespace()
                .let(::Fqn)
                .takeIf(modelChecker::isEloquentModel)
        }
    }

    abstract fun getOwningModelByParameterIndex(index: Int): Int?

    abstract fun getEloquentRelationMethodInfo(
        methodReference: MethodReference,
        localFieldGetter: (Boolean) -> String,
    ): EloquentRelationMethodInfo?
}
