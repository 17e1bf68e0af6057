/*
 * Holds a route path whose outer slashes are trimmed by create, joins paths with a single '/'
 * through plus, strips a leading path through minus and reads {…} placeholders as parameters.
 */
package com.selvotec.plugin.routing.models

@JvmInline
value class Url private constructor(val value: String) {
    operator fun plus(other: Url): Url {
        return Url(combinePrefixes(value, other.value))
    }

    operator fun plus(other: String): Url {
        return Url(combinePrefixes(value, other))
    }

    operator fun minus(other: Url): Url? {
        if (!value.startsWith(other.value)) return null

        // create trims the slash left after removal: "users/{id}" minus "users" gives "/{id}",
        // which is stored as "{id}".
        return create(value.removePrefix(other.value))
    }

    fun isEmpty(): Boolean {
        return value.isEmpty()
    }

    fun isNotEmpty(): Boolean {
        return value.isNotEmpty()
    }

    fun getParameters(): List<RouteUrlParameter> {
        return Regex("\\{([^}]+)}")
            .findAll(value)
            .mapNotNull { RouteUrlParameter.createFromString(it.groupValues[1]) }
            .distinctBy { it.name }
            .toList()
    }


    companion object {
        val EMPTY = Url("")

        fun create(prefix: String): Url {
            return Url(prefix.trim('/'))
        }

        private inline fun combinePrefixes(first: String, second: String): String {
            return when {
                first.isEmpty() -> second
                second.isEmpty() -> first
                else -> "$first/$second"
            }
        }
    }

}
