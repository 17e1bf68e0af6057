/*
 * Supplies a method reference for string targets that sit inside a PHP class.
 */
package com.selvotec.plugin.common.references

import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class CurrentClassMethodReferences : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // Targets outside any class get no references at all.
        val phpClass = PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java) ?: return emptyList()

        return listOf(CurrentClassMethodReference(phpClass, target))
    }
}
