/*
 * Recognises a legacy factory() helper call as the receiver of a method call and derives the PHP
 * type the chain produces. create walks from a method reference such as ->create() to its
 * receiver. It requires a plain function call named factory whose first argument is a Model::class
 * constant, then decides whether one model or many are made. phpType turns that into the model
 * type or into array and collection types.
 */
package com.selvotec.plugin.eloquent.factory

import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.eloquent.EloquentSpecificClasses

/**
 * Legacy factory call: factory(User::class)->create(), factory(User::class, 3)->make(), factory(User::class, 'state', 3)
 */
class DatabaseFactoryCall private constructor(val classFqn: String, private val many: Boolean) {
    val phpType: PhpType
        get() = if (many) {
            // For several models the type holds the model array, the general Eloquent collection
            // and the model's own collection class.
            PhpType().add("$classFqn[]").add(EloquentSpecificClasses.eloquentCollectionFqn).add(EloquentSpecificClasses.getCollectionFqn(classFqn))
        } else {
            PhpType().add(classFqn)
        }

    companion object {
        fun create(reference: MethodReference): DatabaseFactoryCall? {
            val factoryCall = reference.classReference as? FunctionReference ?: return null
            // A method named factory on some object is not the helper. Method references are also
            // function references, so they must be rejected explicitly.
            if (factoryCall is MethodReference || factoryCall.name != "factory") return null
            val classConstant = factoryCall.getParameter(0) as? ClassConstantReference ?: return null
            val classFqn = (classConstant.classReference as? ClassReference)?.fqn ?: return null
            val parameters = factoryCall.parameters
            // A trailing non-string argument is a count. factory(User::class, 3) is many,
            // factory(User::class, 'admin') is single, factory(User::class) is single, and
            // factory(User::class, 'state', 3) is many.
            val many = parameters.size > 1 && parameters.last() !is StringLiteralExpression
            return DatabaseFactoryCall(classFqn, many)
        }

        fun createByInnerMethod(context: CompletionContext): DatabaseFactoryCall? =
            (context.referenceElement as? MethodReference)?.let { create(it) }
    }
}
