package com.selvotec.plugin.routing.completions

class ResourceCallParameterCompletion(simple: Boolean) : BaseStringArrayCompletion(simple) {
    override val list: List<String>
        get() = listOf(
            "as",
            "only",
            "except",
            "names",
            "middleware",
            "parameters",
            "excluded_middleware",
        )
}
