/*
 * Answers model checks by membership in a fixed set of fully qualified names.
 */
package com.selvotec.plugin.eloquent.meta

import com.selvotec.plugin.common.classNames.Fqn

class ClassSetModelChecker(private val allModelsFqn: Set<Fqn>) : EloquentModelChecker {
    override fun isEloquentModel(fqn: Fqn): Boolean = fqn in allModelsFqn
}
