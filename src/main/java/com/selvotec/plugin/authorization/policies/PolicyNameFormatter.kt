/*
 * Converts policy names between hyphenated and lower camel forms. canonize turns any name with a
 * hyphen into lower camel case. toPreferredFormat returns kebab case only when the setting is
 * enabled.
 */
package com.selvotec.plugin.authorization.policies

import com.selvotec.plugin.authorization.LaravelAuthorization
import com.lorlalin.plugin_pack.strings.fromCamelToKebabCase
import com.lorlalin.plugin_pack.strings.fromKebabToLowerCamelCase

class PolicyNameFormatter(private val authorization: LaravelAuthorization) {
    fun canonize(name: String): String {
        if (!name.contains('-')) return name
        return name.fromKebabToLowerCamelCase()
    }

    fun toPreferredFormat(name: String): String {
        return when {
            // Names already in all lowercase are returned unchanged, even when kebab case is
            // enabled.
            authorization.kebabCasePolicies && name.lowercase() != name  -> name.fromCamelToKebabCase()
            else -> name
        }
    }
}
