/*
 * Walks outward through the method calls chained onto a registering call to find a creatable or
 * destroyable modifier.
 */
@file:JvmName("SingletonResourceMethodsKt")

package com.selvotec.plugin.routing.resourceMethods

import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.ParameterListOwner

internal fun ParameterListOwner.isSingletonCreatable(): SingletonModifier {
    var parent = this.parent

    // The walk ends at the first parent that is not a method call. The nearest matching name wins.
    while (parent is MethodReference) {
        when (parent.name) {
            "creatable" -> {
                return SingletonModifier.CREATABLE
            }

            "destroyable" -> {
                return SingletonModifier.DESTROYABLE
            }
        }
        parent = parent.parent
    }
    // Neither name appeared in the chain.
    return SingletonModifier.NO
}
