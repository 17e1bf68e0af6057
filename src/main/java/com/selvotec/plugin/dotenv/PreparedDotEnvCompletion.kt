/*
 * Offers a fixed list of values that is copied into a list at construction and returned unchanged
 * for every project.
 */
package com.selvotec.plugin.dotenv

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

internal class PreparedDotEnvCompletion(vararg completion: String): DotEnvCompletion() {
    private val preparedCompletions = completion.toList()

    override fun getCompletions(project: Project): Collection<String> {
        return preparedCompletions
    }

    /**
     * With null here, the provider's getGotoTargets also returns null, so these values never
     * navigate.
     */
    override fun getGotoTargets(project: Project, key: String): List<PsiElement>? {
        return null
    }
}
