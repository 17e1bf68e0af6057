/*
 * Supplies the fixed set of option keys for a resource route call, passing the simple flag to
 * BaseStringArrayCompletion.
 */
package com.selvotec.plugin.routing.completions

class ResourceCallParameterCompletion(simple: Boolean) : BaseStringArrayCompletion(simple) {
    override fun getList(): List<String> = listOf(
            "as",
            "only",
            "except",
            "names",
            "middleware",
            "parameters",
            "excluded_middleware",
        )
}
