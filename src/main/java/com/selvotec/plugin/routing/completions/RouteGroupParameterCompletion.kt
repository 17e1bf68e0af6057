/*
 * Supplies nine fixed key strings to BaseStringArrayCompletion; compared with the six-key list, it
 * adds namespace, name, domain and where but omits uses.
 */
package com.selvotec.plugin.routing.completions

class RouteGroupParameterCompletion(simple: Boolean) : BaseStringArrayCompletion(simple) {
    override fun getList(): List<String> = listOf(
            "middleware",
            "excluded_middleware",
            "controller",
            "namespace",
            "prefix",
            "as",
            "name",
            "domain",
            "where"
        )
}
