/*
 * Combines several component roots into one, behind the same interface. List and source lookups
 * concatenate the results of every root in list order. Name lookups return the first root's
 * non-null answer, so the order of roots sets precedence. The class also reads view paths and
 * class namespaces directly from roots of the matching types.
 */
package com.selvotec.plugin.blade.livewire.models

import com.intellij.psi.PsiElement

class LivewireComponentRoots(private val roots: List<LivewireComponentRoot>) : LivewireComponentRoot {
    override fun getAllComponents(): List<String> = roots.flatMap { it.getAllComponents() }

    override fun getComponentSources(namespace: String, name: String): List<PsiElement> =
        roots.flatMap { it.getComponentSources(namespace, name) }

    override fun getComponentNameFromFqn(fqn: String): String? =
        roots.firstNotNullOfOrNull { it.getComponentNameFromFqn(fqn) }

    override fun getComponentNameFromViewFile(viewPath: String): String? =
        roots.firstNotNullOfOrNull { it.getComponentNameFromViewFile(viewPath) }

    val viewRoots: List<String> get() {
        val roots = roots
            .filterIsInstance<LivewireViewPathRoot>()
            .map { it.viewPath }

        // With no view-path roots configured, the two default folders are used.
        return roots.ifEmpty { defaultViewRoots }
    }

    fun getViewRootsForNamespace(namespace: String): List<String> {
        val roots = roots
            .filterIsInstance<LivewireViewPathRoot>()
            .filter { it.namespace == namespace }
            .map { it.viewPath }

        // The defaults apply only to the empty namespace. Any other namespace without view roots
        // gets an empty list.
        return roots.ifEmpty { if (namespace.isEmpty()) defaultViewRoots else emptyList() }
    }

    fun getClassNamespaceForNamespace(namespace: String): String? {
        return roots
            .filterIsInstance<LivewireClassNamespaceRoot>()
            .firstOrNull { it.namespace == namespace }
            ?.classNamespace
    }

    companion object {
        private val defaultViewRoots = listOf("resources/views/components", "resources/views/livewire")
    }
}
