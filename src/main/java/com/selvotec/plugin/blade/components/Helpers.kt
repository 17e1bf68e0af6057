package com.selvotec.plugin.blade.components

import com.lorlalin.plugin_pack.strings.decapitalize
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase
import com.lorlalin.plugin_pack.strings.fromSnakeToCamelCase

/** Converts a component class name into its dotted, kebab-cased Blade tag name. */
fun getBladeTagNameFromClass(name: String): String = name.split('.', '\\')
        .filter { it.isNotEmpty() }
        .joinToString(".") { it.decapitalize().replace('_', '.').fromCamelToSnakeCase().replace('_', '-').replace("--", "-").replace('.', '_') }

/** Converts a dotted Blade tag name back into a namespaced component class name. */
fun getBladeClassNameFromTag(name: String): String = name.split('.', '\\')
        .filter { it.isNotEmpty() }
        .joinToString("\\") {
            // Underscores are parked as dots so the camel/snake round trip leaves them alone, then
            // restored at the end. Hyphens become underscores so they are camel-cased.
            it
                .replace('_', '.')
                .replace('-', '_')
                .fromCamelToSnakeCase()
                .fromSnakeToCamelCase()
                .replace('.', '_')
        }
