/*
 * Presents PHP array hash entries and yield expressions through one key/value view, so that
 * callers can treat both alike; from returns null for any other element.
 */
package com.selvotec.plugin.validation

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpYield

interface KeyValueElement {
    val selfElement: PhpPsiElement
    val key: PhpPsiElement?
    val value: PhpPsiElement?

    companion object {

        fun from(element: PsiElement) : KeyValueElement? = when (element) {
            is ArrayHashElement -> ArrayHashElementWrapper(element)
            is PhpYield -> PhpYieldWrapper(element)
            else -> null
        }

        // Matches exactly the two element types that from wraps.
        fun accepts(element: PsiElement) = element is ArrayHashElement || element is PhpYield
    }
}
