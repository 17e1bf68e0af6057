/*
 * Lists the actions an API singleton resource registers, which never include create or edit. The
 * set depends on which modifier is chained onto the call.
 */
package com.selvotec.plugin.routing.resourceMethods

import com.jetbrains.php.lang.psi.elements.ParameterListOwner

object ApiSingletonResourceMethod : SingletonResourceMethods() {
    override fun getPossibleMethodNames(parameterListOwner: ParameterListOwner): List<String> {
        val isSingletonCreatable = parameterListOwner.isSingletonCreatable()
        // Creatable adds store to the destroyable set, and destroyable adds destroy to the base
        // pair.
        return when (isSingletonCreatable) {
            SingletonModifier.CREATABLE -> listOf("store", "show", "update", "destroy")
            SingletonModifier.DESTROYABLE -> listOf("show", "update", "destroy")
            SingletonModifier.NO -> listOf("show", "update")
        }
    }
}
