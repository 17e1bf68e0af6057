/*
 * Classifies Eloquent model methods as scopes or attribute accessors by name, attribute or
 * declared return class.
 */
package com.selvotec.plugin.common.helpers

import com.jetbrains.php.lang.psi.elements.Method
import com.selvotec.plugin.eloquent.EloquentSpecificClasses

fun Method.isEloquentScope(): Boolean {
    // Prefix match only, so scopeActive and also scoped match.
    return name.startsWith("scope") || attributes.any { it.name == "Scope" }
}

val Method.isEloquentAttribute: Boolean get() {
    // getFullNameAttribute() matches here; anything else needs the declared Attribute return
    // class.
    return if (name.startsWith("get") && name.endsWith("Attribute") && parameters.isEmpty()) {
        true
    } else {
        getDeclaredReturnClassFqn() == EloquentSpecificClasses.newAttributeClassFqn.value
    }
}
