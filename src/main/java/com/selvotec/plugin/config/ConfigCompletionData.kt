/*
 * Supplies config key strings for completion from the project's config settings, and resolves a
 * key to its declaring element for navigation.
 */
package com.selvotec.plugin.config

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

object ConfigCompletionData: CompletionData {
    override val name: String
        get() = "Config key"

    override fun getStrings(context: CompletionContext) = context.settings.config.getAllConfigLookups()

    /**
     * Slashes become dots first, so 'app/name' resolves to the same element as 'app.name'.
     */
    override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? {
        return getGotoTargets(context.project, s.replace('/', '.'))
    }

    /**
     * Returns null, not an empty list, when no element is known for the key.
     */
    fun getGotoTargets(project: Project, key: String): List<PsiElement>? {
        return LaravelIdeaSettings.getInstance(project).config.getConfigElement(key)?.let { listOf(it) }
    }
}
