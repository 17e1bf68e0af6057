/*
 * Picks, for each model, a util class name and the base class that util extends, from a list of
 * model-to-util pairs. A util paired with several models is not used directly: each of those
 * models gets the name from getUtilFqn and extends the shared util instead.
 */
package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.selvotec.plugin.common.classNames.Fqn

class EloquentCustomUtilClasses(
    classes: List<Pair<Fqn, Fqn>>,
    private val baseClass: Fqn,
    private val getUtilFqn: (Fqn) -> Fqn
) {
    private val classesMap = classes.toMap()
    // util classes that are used by more than one model
    private val duplicatedClasses = run {
        // For the pairs (A,U), (B,U) and (C,V), grouping gives U:[A,B] and V:[C], so only U is
        // kept.
        val reversedMap = classes.groupBy { it.second }
        reversedMap.filterValues { it.size > 1 }.keys
    }
    fun getUtilClassFqn(modelFqn: Fqn): Fqn {
        val utilClass = classesMap[modelFqn] ?: return getUtilFqn(modelFqn)
        if (duplicatedClasses.contains(utilClass)) {
            return getUtilFqn(modelFqn)
        }
        return utilClass
    }

    fun getBaseClassForUtil(modelFqn: Fqn): Fqn {
        val utilClass = classesMap[modelFqn] ?: return baseClass
        if (duplicatedClasses.contains(utilClass)) {
            return utilClass
        }
        return baseClass
    }

    fun getDuplicates(): Set<Fqn> = duplicatedClasses
}
