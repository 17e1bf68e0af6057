/*
 * Declares a parsed template piece that renders itself against a context.
 */
package com.selvotec.plugin.common.templates.parser.tokens

import com.selvotec.plugin.common.templates.TemplateContext

/**
 * Токен разобранного текста шаблона
 */
interface Token {
    fun getString(context: TemplateContext): String
}
