/*
 * Names a request parameter trimmed of surrounding whitespace; the raw factory marks it raw, while
 * create leaves raw false.
 */
package com.selvotec.plugin.translation.models

internal data class RequestParameter(
    val name: String,
    val raw: Boolean = false,
) {
    companion object {
        fun create(name: String):  RequestParameter {
            return RequestParameter(
                name.trim()
            )
        }

        fun raw(name: String): RequestParameter {
            return RequestParameter(
                name.trim(),
                true
            )
        }
    }
}
