/*
 * Renders a parsed variable token from the context, applying its mutators only when any exist.
 */
package com.selvotec.plugin.common.templates.parser.tokens

import com.selvotec.plugin.common.templates.TemplateContext

/**
 * Токен который выводит переменную
 */
class Variable(
    val name: String,
    val mutators: List<Pair<String, String?>>,
    private val originalCode: String
) : Token {
    override fun getString(context: TemplateContext): String {
        // A missing value leaves the original template text, such as "${name}", unchanged.
        val variableValue = context.getVariableValue(name) ?: return originalCode
        return if (mutators.isNotEmpty()) {
            context.mutate(variableValue, mutators)
        } else {
            variableValue
        }
    }
}
