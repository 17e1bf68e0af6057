/*
 * Tests whether a PHP parameter's declared class type derives from a given base class, optionally
 * counting the base itself as a match.
 */
package com.selvotec.plugin.common.helpers

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn

fun Parameter.isExtends(baseClass: Fqn, canBeBaseClass: Boolean = true): Boolean {
    val expectedClass = declaredType.getPossibleClassFqn() ?: return false
    // An exact match returns early with no index lookup.
    if (canBeBaseClass && expectedClass == baseClass.value) {
        return true
    }
    val phpIndex = PhpIndex.getInstance(project)
    // A class the index cannot find gives false.
    return phpIndex.getClassByFQNFiltered(expectedClass)?.isExtends(baseClass.value) ?: false
}
