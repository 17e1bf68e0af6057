package com.selvotec.plugin.extension.templates

/**
 * Postfix template that wraps the expression as dump(expr); through BasePostfixTemplate.
 */
class DumpPostfixTemplate : BasePostfixTemplate("dump")
