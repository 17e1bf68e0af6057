/*
 * Common contract for deciding whether a qualified class name is an Eloquent model.
 */
package com.selvotec.plugin.eloquent.meta

import com.selvotec.plugin.common.classNames.Fqn

interface EloquentModelChecker {
    fun isEloquentModel(fqn: Fqn): Boolean
}
