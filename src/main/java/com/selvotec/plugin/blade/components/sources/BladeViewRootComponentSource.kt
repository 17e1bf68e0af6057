/*
 * Maps one configured view root to Blade component tags and back. getComponentTags builds one tag
 * per view that the root reports. getBladeComponentTagNameFromViewPath turns a view file path into
 * candidate tag names. getComponentViewPsiFile turns a tag name back into that root's .blade.php
 * file. The class-based lookups always return empty or null.
 */
package com.selvotec.plugin.blade.components.sources

import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.NamespacedBladeComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.extension.settings.dynamic.blade.BladeComponentRoot
import com.lorlalin.plugin_pack.strings.addIfNotEmpty
import com.lorlalin.plugin_pack.strings.getAllAfter

class BladeViewRootComponentSource(
    private val root: BladeComponentRoot,
    private val ignoreBladeComponentTagPrefix: Boolean = false
) : BladeComponentSource {
    override fun getComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> = root.getAllViews(context.settings).map {
        NamespacedBladeComponentTag.create(root.prefix + it.name, it.namespace, ignoreBladeComponentTagPrefix)
    }

    override fun getBladeComponentTagNameFromFqn(settings: LaravelIdeaSettings, fqn: String): List<String> = emptyList()

    override fun getBladeComponentClassByName(settings: LaravelIdeaSettings, name: String): PhpClass? = null

    override fun getBladeComponentTagNameFromViewPath(settings: LaravelIdeaSettings, viewPath: String, viewName: String?): List<String> {
        if (!viewPath.startsWith(root.path)) return emptyList()
        // Strips the root and the extension, trims slashes, lowercases and joins with dots, e.g.
        // root "/res/components" and "/res/components/Forms/Input.blade.php" give "forms.input".
        val tagName = viewPath.removePrefix(root.path).removeSuffix(".blade.php").trim('/').lowercase().replace("/", ".")
        val globalPrefix = if (ignoreBladeComponentTagPrefix) "" else settings.state.bladeComponentTagPrefix
        // The global tag prefix is skipped when ignoreBladeComponentTagPrefix is set. The root's
        // namespace is joined by "::", then root.prefix follows.
        val prefix = globalPrefix + root.namespace.addIfNotEmpty("::") + root.prefix
        // Without index-file suffix support there is exactly one name. Otherwise an index or
        // repeated-segment view also gets a shorter alias, listed first.
        if (!settings.frameworkVersion().hasComponentsIndexFileSuffix()) return listOf(prefix + tagName)

        // For "cards.index" this returns both "cards" and "cards.index".
        if (tagName.endsWith(".index")) {
            return listOf(prefix + tagName.removeSuffix(".index"), prefix + tagName)
        }
        val lastName = tagName.getAllAfter('.')
        // A leading dot lets a tag that is only the repeated segment still match. A tag ending in
        // ".lastName.lastName" also gets the name with one trailing copy removed.
        return if (".${tagName}".endsWith(".${lastName}.${lastName}")) {
            listOf(prefix + tagName.removeSuffix(".$lastName"), prefix + tagName)
        } else {
            listOf(prefix + tagName)
        }
    }

    override fun getComponentViewPsiFile(settings: LaravelIdeaSettings, name: String): PsiFile? {
        // "pkg::button" gives ("pkg", "button"); beyond a second "::", only the first two pieces
        // count. A name without "::" has an empty namespace.
        val (namespace, componentName) = if (name.contains("::")) {
            name.split("::").zipWithNext().first()
        } else {
            "" to name
        }
        // Only names in this root's namespace resolve here. Empty matches empty.
        if (root.namespace != namespace) return null
        val clearedViewName = componentName.removePrefix(root.prefix)
        // Dots become directories, so "forms.input" maps to root.path + "/forms/input.blade.php".
        return settings.getProjectPsiFile(root.path + "/" + clearedViewName.replace('.', '/') + ".blade.php")
    }
}
