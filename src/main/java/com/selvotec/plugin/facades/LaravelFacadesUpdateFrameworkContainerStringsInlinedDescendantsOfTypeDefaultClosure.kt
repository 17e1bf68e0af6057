/*
 * Predicate that returns true only for PhpClass instances and false for any other value, including
 * null.
 */
package com.selvotec.plugin.facades

import com.jetbrains.php.lang.psi.elements.PhpClass

object LaravelFacadesUpdateFrameworkContainerStringsInlinedDescendantsOfTypeDefaultClosure : (Any?) -> Boolean {
    override fun invoke(element: Any?): Boolean {
        return element is PhpClass
    }
}
