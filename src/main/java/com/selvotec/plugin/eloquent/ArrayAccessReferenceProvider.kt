/*
 * Contract letting a component append references for a string literal that indexes a PHP array
 * access.
 */
package com.selvotec.plugin.eloquent

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression
import com.selvotec.plugin.common.completion.CompletionTarget

interface ArrayAccessReferenceProvider {
    fun process(target: CompletionTarget, arrayAccess: ArrayAccessExpression, result: MutableList<PsiReference>)
}
