/*
 * Derives a query scope's name from its method, so scopeActive gives active, while a method
 * carrying a Scope attribute keeps its own name.
 */
package com.selvotec.plugin.eloquent.meta.scope

import com.jetbrains.php.lang.psi.elements.Method
import com.lorlalin.plugin_pack.strings.decapitalize

data class EloquentModelScope(
    val name: String,
    val method: Method
) {
    companion object {
        fun getScopeName(method: Method): String =
            if (method.attributes.any { it.name == "Scope" }) {
                method.name
            } else {
                method.name.removePrefix("scope").decapitalize()
            }
    }
}
