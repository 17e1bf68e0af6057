/*
 * Limits completions and method checks to code inside Filament classes. Both the
 * completion-context form and the function-owner form of the condition use the same
 * Filament.isInFilamentClass test.
 */
package com.selvotec.plugin.packages.filament.completion

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Function
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.classMethodConditions.ClassMethodCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.packages.filament.Filament

internal class FilamentClassCondition : MethodCondition, ClassMethodCondition {
    /**
     * A context without a reference element is rejected.
     */
    override fun accept(context: CompletionContext) =
        context.referenceElement?.let { Filament.isInFilamentClass(it) } ?: false

    override fun accept(owner: Function) =
        Filament.isInFilamentClass(owner as PsiElement)
}
