/*
 * Maps one fixed component name to one view file path. Lookups by name resolve that path to a PSI
 * file, and the reverse lookup matches the path exactly; class FQNs are never resolved here.
 */
package com.selvotec.plugin.blade.livewire.models

import com.intellij.psi.PsiElement
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class LivewireSingleViewRoot(
    private val settings: LaravelIdeaSettings,
    private val componentName: String,
    private val viewPath: String
) : LivewireComponentRoot {
    override fun getAllComponents() = listOf(componentName)

    override fun getComponentSources(namespace: String, name: String): List<PsiElement> {
        if (namespace != "" || name != componentName) return emptyList()
        // Returns an empty list when no project file exists at viewPath.
        return settings.getProjectPsiFile(viewPath)?.let { listOf(it) } ?: emptyList()
    }

    override fun getComponentNameFromFqn(fqn: String) = null

    /**
     * Compares the whole path string, so a path written in a different form does not match.
     */
    override fun getComponentNameFromViewFile(viewPath: String): String? =
        if (viewPath == this.viewPath) componentName else null
}
