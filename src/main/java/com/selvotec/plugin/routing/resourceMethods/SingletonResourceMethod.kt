/*
 * Lists the web singleton resource actions for a call. The set runs from show, edit and update
 * alone up to all six when creatable is chained.
 */
package com.selvotec.plugin.routing.resourceMethods

import com.jetbrains.php.lang.psi.elements.ParameterListOwner

object SingletonResourceMethod : SingletonResourceMethods() {
    override fun getPossibleMethodNames(parameterListOwner: ParameterListOwner): List<String> {
        val isSingletonCreatable = parameterListOwner.isSingletonCreatable()
        // Destroyable adds destroy, and creatable also adds create and store.
        return when (isSingletonCreatable) {
            SingletonModifier.CREATABLE -> listOf("create", "store", "show", "edit", "update", "destroy")
            SingletonModifier.DESTROYABLE -> listOf("show", "edit", "update", "destroy")
            SingletonModifier.NO -> listOf("show", "edit", "update")
        }
    }
}
