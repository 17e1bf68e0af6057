/*
 * Answers model checks through the PHP index: the name counts as a model if any class indexed
 * under it is one.
 */
package com.selvotec.plugin.eloquent.meta

import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.eloquent.isEloquentModel

class DefaultModelChecker(private val phpIndex: PhpIndex) : EloquentModelChecker {
    override fun isEloquentModel(fqn: Fqn): Boolean =
        phpIndex.getClassesByFQN(fqn.value).any { it.isEloquentModel() }
}
