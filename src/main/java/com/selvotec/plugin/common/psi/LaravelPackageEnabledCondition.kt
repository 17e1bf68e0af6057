/*
 * Accepts an element only when its project provides a service of the given class and that service
 * reports itself as enabled.
 */
package com.selvotec.plugin.common.psi

import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.packages.models.PackageSupport

class LaravelPackageEnabledCondition<T : PackageSupport>(
    private val javaClass: Class<T>
) : PatternCondition<PsiElement>(null) {
    override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
        return element.project.getService(javaClass)?.enabled() == true
    }
}
