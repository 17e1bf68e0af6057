package com.selvotec.plugin.extension.templates

/**
 * Postfix template that wraps the expression as dd(expr); through BasePostfixTemplate.
 */
class DdPostfixTemplate : BasePostfixTemplate("dd")
