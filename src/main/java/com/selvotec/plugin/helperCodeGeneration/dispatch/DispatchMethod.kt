/*
 * Describes one generated dispatch method: its name, leading parameters and return type. The
 * return type is either a fixed list or computed from the calling PHP class. The secondary
 * constructors fill in either the fixed list or the resolver.
 */
package com.selvotec.plugin.helperCodeGeneration.dispatch

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter

class DispatchMethod(
    val name: String,
    private val returnType: List<String> = listOf(),
    val firstParameters: List<MethodParameter> = listOf(),
    private val returnTypeResolver: ((callerPhpClass: PhpClass) -> List<String>)? = null
) {
    constructor(name: String, returnType: String) : this(name, listOf(returnType))
    constructor(name: String, parameters: List<MethodParameter>, returnType: String) : this(
        name,
        listOf(returnType),
        parameters
    )

    constructor(name: String, resolver: (callerPhpClass: PhpClass) -> List<String>) : this(
        name,
        returnType = listOf(),
        returnTypeResolver = resolver
    )

    constructor(
        name: String,
        parameters: List<MethodParameter>,
        resolver: (callerPhpClass: PhpClass) -> List<String>
    ) : this(name, listOf(), parameters, resolver)

    /**
     * The resolver takes precedence; the fixed list is used only when no resolver is set. For
     * example, DispatchMethod("dispatch", "void") returns ["void"] for any class.
     */
    fun getReturnType(phpClass: PhpClass): List<String> {
        return returnTypeResolver?.invoke(phpClass) ?: returnType
    }
}
