package com.selvotec.plugin.routing.completions

class RouteGroupParameterCompletion(simple: Boolean) : BaseStringArrayCompletion(simple) {
    override val list: List<String>
        get() = listOf(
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
