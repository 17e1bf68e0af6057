/*
 * Supplies six fixed key strings, such as uses, middleware and prefix, to
 * BaseStringArrayCompletion, passing the simple flag straight through.
 */
package com.selvotec.plugin.routing.completions

class RouteGetParameterCompletion(simple: Boolean) : BaseStringArrayCompletion(simple) {
    override fun getList(): List<String> = listOf(
            "uses",
            "controller",
            "middleware",
            "prefix",
            "as",
            "excluded_middleware"
        )
}
