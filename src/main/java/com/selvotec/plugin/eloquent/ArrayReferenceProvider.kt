/*
 * Contract letting a component append references for a string literal inside a PHP array literal,
 * given its position kind.
 */
package com.selvotec.plugin.eloquent

import com.intellij.psi.PsiReference
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.selvotec.plugin.common.completion.CompletionTarget

interface ArrayReferenceProvider {
    fun process(target: CompletionTarget, arrayCreation: ArrayCreationExpression, type: ArrayReferenceType, result: MutableList<PsiReference>)
}
