/*
 * A predicate that decides whether a PHP function or method declaration qualifies.
 */
package com.selvotec.plugin.common.psi.method.classMethodConditions

import com.jetbrains.php.lang.psi.elements.Function

fun interface ClassMethodCondition {
    fun accept(owner: Function): Boolean
}
