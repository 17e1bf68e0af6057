/*
 * Maps a method name to the single facade class FQN that owns it, so get resolves only to the
 * Storage facade.
 */
package com.selvotec.plugin.facades

object FacadeProtectedMethods {
    private val protectedMethods: Map<String, String> = mapOf(
        "prefix" to "\\Illuminate\\Support\\Facades\\Route",
        "get" to "\\Illuminate\\Support\\Facades\\Storage",
        "getConfig" to "\\Illuminate\\Support\\Facades\\Storage",
        "getPrefix" to "\\Illuminate\\Support\\Facades\\Cache",
        "setEventDispatcher" to "\\Illuminate\\Support\\Facades\\Cache",
    )

    /**
     * Returns null for any name not in the table.
     */
    fun getFacadeClass(methodName: String): String? {
        return protectedMethods[methodName]
    }
}
