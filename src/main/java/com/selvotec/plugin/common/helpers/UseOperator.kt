/*
 * Lists every type name declared by the imports of the use-operator scope around an element, or
 * nothing when no scope exists.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil

fun findAllUseFqn(psiElement: PsiElement): List<String> {
    val scope = PhpCodeInsightUtil.findScopeForUseOperator(psiElement) ?: return emptyList()
    val imports = PhpCodeInsightUtil.collectImports(scope)

    // One import may hold several declarations, and each declared type may carry several names.
    return imports
        .flatMap { it.declarations.toList() }
        .flatMap { it.declaredType.types }
}
