/*
 * Maps PHP classes under one class namespace to Livewire component names and back. A name is built
 * by removing the class namespace prefix, passing each backslash-separated segment through
 * getBladeTagNameFromClass, joining the results with dots, and adding "namespace::" in front when
 * the namespace is set. Source lookup reverses this with getBladeClassNameFromTag, first trying
 * the class itself and then a nested Index class. This root never resolves view files.
 */
package com.selvotec.plugin.blade.livewire.models

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.stubs.indexes.PhpClassFqnIndex
import com.selvotec.plugin.blade.components.getBladeClassNameFromTag
import com.selvotec.plugin.blade.components.getBladeTagNameFromClass
import com.selvotec.plugin.common.helpers.getAllStringIndexKeys
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class LivewireClassNamespaceRoot(private val settings: LaravelIdeaSettings, val namespace: String, val classNamespace: String) : LivewireComponentRoot {
    /**
     * An empty namespace adds no prefix, so a name reads "counter" rather than "ns::counter".
     */
    private val namespacePrefix = if (namespace.isEmpty()) "" else "$namespace::"
    /**
     * The trailing backslash makes the match stop at a segment boundary, so a class namespace of
     * App\Livewire does not match App\LivewireX\Foo.
     */
    private val classNamespacePrefix = "$classNamespace\\"

    override fun getAllComponents(): List<String> =
        settings.project.getAllStringIndexKeys(PhpClassFqnIndex.KEY) { it.startsWith(classNamespacePrefix) }
            .flatMap {
                val name = getComponentName(it)
                // A name ending in ".index" is also listed without that suffix, which pairs with
                // the Index fallback in getComponentSources.
                if (name.endsWith(".index"))
                    listOf(name, name.removeSuffix(".index"))
                else
                    listOf(name)
            }

    /**
     * Returns an empty list when the namespace differs, so a combined lookup only gets results
     * from the matching root.
     */
    override fun getComponentSources(namespace: String, name: String): List<PsiElement> {
        if (namespace != this.namespace) return emptyList()

        // Empty segments from leading, trailing or doubled dots are dropped before the segments
        // are joined.
        val fqn = classNamespacePrefix + name.split(".").filter { it.isNotEmpty() }.joinToString("\\") { getBladeClassNameFromTag(it) }

        settings.phpIndex.getClassByFQNFiltered(fqn)?.let { return listOf(it) }
        // If no class matches exactly, the same path followed by an Index class is tried.
        settings.phpIndex.getClassByFQNFiltered("$fqn\\Index")?.let { return listOf(it) }

        return emptyList()
    }

    override fun getComponentNameFromFqn(fqn: String): String? {
        if (!fqn.startsWith(classNamespacePrefix)) return null

        return getComponentName(fqn)
    }

    private fun getComponentName(fqn: String): String {
        return namespacePrefix + fqn.removePrefix(classNamespacePrefix).split("\\").filter { it.isNotEmpty() }.joinToString(".") { getBladeTagNameFromClass(it) }
    }

    override fun getComponentNameFromViewFile(viewPath: String): Nothing? = null
}
