/*
 * Finds the class that a PHP new-expression or attribute refers to, so the conditions can match
 * either form of class use.
 */
package com.selvotec.plugin.common.psi.method.conditions.newClass

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpAttribute

/**
 * Returns null for any other element, and callers treat that as no match.
 */
fun PsiElement.getNewClassReference(): ClassReference? = when (this) {
    is NewExpression -> this.classReference
    is PhpAttribute -> this.classReference
    else -> null
}
