package com.selvotec.plugin.routing.completions

class RouteGetParameterCompletion(simple: Boolean) : BaseStringArrayCompletion(simple) {
    override val list: List<String>
        get() = listOf(
            "uses",
            "controller",
            "middleware",
            "prefix",
            "as",
            "excluded_middleware"
        )
}
