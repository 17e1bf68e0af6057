/*
 * Builds PSI patterns that match only while the plugin's project settings report it as enabled. A
 * variant also requires a given package-support service to be enabled.
 */
package com.selvotec.plugin.common.psi

import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.packages.models.PackageSupport

object LaravelIdeaEnabledCondition : PatternCondition<PsiElement>(null) {
    /**
     * This is built once from the object itself, so every pattern that baseCondition() returns
     * shares the same settings check.
     */
    private val baseCondition: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().with(this)

    override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
        return LaravelIdeaSettings.getInstance(element.project).enabled()
    }

    fun baseCondition() = baseCondition

    fun <T : PsiElement> baseCondition(aClass: Class<T>): PsiElementPattern.Capture<T> {
        return PlatformPatterns.psiElement<T>(aClass).with(this)
    }

    /**
     * The type is reified, so a caller writes basePackageCondition<X>() and the class token
     * reaches LaravelPackageEnabledCondition.
     */
    inline fun <reified T : PackageSupport> basePackageCondition(): PsiElementPattern.Capture<PsiElement>
            = baseCondition().with(LaravelPackageEnabledCondition(T::class.java))

}
