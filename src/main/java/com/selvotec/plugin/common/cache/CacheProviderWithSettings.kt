/*
 * Base for cached-value providers that carry plugin settings, giving them equality based on the
 * PSI element and the settings' project, so two providers built for the same element and project
 * compare equal.
 */
package com.selvotec.plugin.common.cache

import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

abstract class CacheProviderWithSettings<T>(
    private val psiElement: PsiElement,
    protected val settings: LaravelIdeaSettings
) : CachedValueProvider<T> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CacheProviderWithSettings<*>

        if (psiElement != other.psiElement) return false
        // Only the project is compared, not the settings object, so different settings instances
        // for one project still count as equal.
        return settings.project == other.settings.project
    }

    override fun hashCode(): Int {
        var result = psiElement.hashCode()
        result = 31 * result + settings.project.hashCode()
        return result
    }
}
