/*
 * Offers environment key completions taken from the project's config root keys under a fixed
 * prefix, and resolves navigation for a key by joining that prefix and the key with a dot.
 */
package com.selvotec.plugin.dotenv

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.selvotec.plugin.config.ConfigCompletionData
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

internal class ConfigRootKeysDotEnvCompletion(private val keyPrefix: String) : DotEnvCompletion() {
    override fun getCompletions(project: Project): Collection<String> {
        return LaravelIdeaSettings.getInstance(project).config.getAllConfigRootKeys(keyPrefix)
    }

    override fun getGotoTargets(project: Project, key: String): List<PsiElement>? {
        // With prefix "app" and key "name", targets are looked up for "app.name".
        return ConfigCompletionData.getGotoTargets(project, "$keyPrefix.$key")
    }
}
