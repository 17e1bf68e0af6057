/*
 * Maps guard names to user classes; an unknown or null name falls back to the default guard, then
 * the first class.
 */
package com.selvotec.plugin.authorization.guards

class GuardsInfo(
    private val default: String,
    private val guards: Map<String, String>,
) {
    fun getUserClass(guardName: String? = null) = guards[guardName ?: default] ?: guards.values.first()
    fun getGuards(): Collection<String> = guards.values
}
