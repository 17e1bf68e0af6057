/*
 * Maps one fixed component name to one PHP class, matched by exact string comparison in both
 * directions; it knows no view file, so view-based lookup always yields null.
 */
package com.selvotec.plugin.blade.livewire.models

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

// A single component resolved by its PHP class FQN.
class LivewireSingleClassRoot(
    private val settings: LaravelIdeaSettings,
    private val componentName: String,
    private val classFqn: String
) : LivewireComponentRoot {
    override fun getAllComponents() = listOf(componentName)

    override fun getComponentSources(namespace: String, name: String): List<PsiElement> {
        // Namespaced names never match, because this root only registers a bare name.
        if (namespace != "" || name != componentName) return emptyList()
        // Returns an empty list when the index finds no class for the FQN.
        return settings.phpIndex.getClassByFQNFiltered(classFqn)?.let { listOf(it) } ?: emptyList()
    }

    override fun getComponentNameFromFqn(fqn: String) = if (fqn == classFqn) componentName else null

    override fun getComponentNameFromViewFile(viewPath: String) = null
}
