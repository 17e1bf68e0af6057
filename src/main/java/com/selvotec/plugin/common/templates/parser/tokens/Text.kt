package com.selvotec.plugin.common.templates.parser.tokens

import com.selvotec.plugin.common.templates.TemplateContext

/**
 * Токен который выводит текст шаблона как есть
 */
class Text(private val text: String) : Token {
    override fun getString(context: TemplateContext): String = text
}
