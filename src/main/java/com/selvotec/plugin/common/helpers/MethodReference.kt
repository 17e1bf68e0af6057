/*
 * Walks PHP method-call chains through their receivers and derives candidate class FQNs for a
 * call's owner. Both chain walkers start at the outermost call, step left one receiver at a time
 * and give up after a depth budget of 20 by default. The owner lookup picks its source by call
 * kind: member references use the receiver's class reference or type, while attributes and
 * new-expressions use their class reference.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.MemberReference
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.ParameterListOwner
import com.jetbrains.php.lang.psi.elements.PhpAttribute
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.PhpTypedElement

/**
 * For $q->where()->orderBy() started at orderBy, it tests orderBy, then where, then returns null
 * at $q because $q is not a method reference. It also returns null when the depth budget runs out.
 */
internal fun PsiElement.findParentMethodCall(depth: Int = 20, condition: (MethodReference) -> Boolean): MethodReference? {
    if (depth < 0) {
        return null
    }
    if (this !is MethodReference) {
        return null
    }
    if (condition(this)) {
        return this
    }
    return this.classReference?.findParentMethodCall(depth - 1, condition)
}

internal fun MethodReference.findFirstCall(depth: Int = 20): PhpExpression? {
    if (depth < 0) {
        return null
    }
    val classReferenceElement = this.classReference
    // Returns the leftmost receiver: for Model::query()->where()->get(), started at get, it steps
    // to where, then to query, and returns the class reference Model.
    val reference = classReferenceElement as? MethodReference ?: return classReferenceElement
    return reference.findFirstCall(depth - 1)
}

internal inline fun <reified T> ParameterListOwner.getParameterAs(index: Int): T {
    // T is reified, so the cast is checked; a null argument or one of the wrong type throws unless
    // T allows it.
    return getParameter(index) as T
}

fun MemberReference.getPossibleClassFqnFromReference(deepTypesFetch: Boolean = false): List<String>? {
    return when (val reference = this.classReference) {
        is ClassReference -> {
            // A class reference without an fqn leaves the let unrun, giving null.
            reference.fqn?.let {
                return listOf(it)
            }
        }
        is PhpTypedElement -> {
           return reference.getPossibleClassFqnFromTyped(deepTypesFetch)
        }
        else -> null
    }
}

fun PhpTypedElement.getPossibleClassFqnFromTyped(deepTypesFetch: Boolean = false): List<String>? {
    if (deepTypesFetch) {
        // Both branches turn an empty list into null, so callers test only for null.
        return this.type.getPossibleClassFqnListWithDeepTypeFetch(this.project).toList().takeIf { it.isNotEmpty() }
    }
    return this.type.getPossibleClassFqnList()?.takeIf { it.isNotEmpty() }
}

fun ParameterListOwner.getOwnerPossibleClassFqn(deepTypesFetch: Boolean = false): List<String>? {
    return when (this) {
        is MemberReference -> {
            this.getPossibleClassFqnFromReference(deepTypesFetch)
        }
        is PhpAttribute -> {
            // A missing class reference or FQN returns null from the whole function instead of a
            // list that holds null.
            listOf(this.classReference?.fqn ?: return null)
        }
        is NewExpression -> {
            listOf(this.classReference?.fqn ?: return null)
        }
        else -> null
    }
}
