package com.selvotec.plugin.extension.templates

/**
 * Postfix template that wraps the expression as ray(expr); through BasePostfixTemplate.
 */
class RayPostfixTemplate : BasePostfixTemplate("ray")
