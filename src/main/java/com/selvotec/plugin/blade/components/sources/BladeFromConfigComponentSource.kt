/*
 * Serves components declared in the settings' dynamic config, which holds two collections:
 * bladeComponentsFromConfig entries, which supply names, class FQNs and view names, and
 * bladeComponentsList pairs of a tag and a class FQN. Completion merges both collections. Class
 * lookup tries the pairs first and falls back to the entries. FQN reverse lookup uses only the
 * pairs, view lookup uses only the entries, and view-path lookup yields nothing.
 */
package com.selvotec.plugin.blade.components.sources

import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.SimpleBladeComponentTag
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

class BladeFromConfigComponentSource : BladeComponentSource {
    override fun getComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> {
        return buildList {
            addAll(
                context.settings.dynamicConfig.bladeComponentsFromConfig
                    .flatMap { it.getNames() }
                    .map(::SimpleBladeComponentTag)
            )

            // Pair tags are appended as they are after the entry-derived tags, with no removal of
            // duplicates.
            addAll(
                context.settings.dynamicConfig.bladeComponentsList.map { it.first }
            )
        }
    }

    override fun getBladeComponentTagNameFromFqn(
        settings: LaravelIdeaSettings,
        fqn: String,
    ): List<String> {
        // Only the first pair whose FQN matches is used, so the result holds at most one name.
        return settings.dynamicConfig.bladeComponentsList.find { it.second == fqn }?.first?.getName(settings)?.let { listOf(it) } ?: emptyList()
    }

    override fun getBladeComponentTagNameFromViewPath(
        settings: LaravelIdeaSettings,
        viewPath: String,
        viewName: String?,
    ): List<String> {
        // Config components are never found from a view path.
        return emptyList()
    }

    override fun getBladeComponentClassByName(
        settings: LaravelIdeaSettings,
        name: String,
    ): PhpClass? {
        // Pairs are matched on their cleared name, while entries are asked directly. The first FQN
        // found wins, and if none is found the method returns null without consulting the PHP
        // index.
        val possibleFqn = settings.dynamicConfig.bladeComponentsList.find { it.first.getClearedName() == name }?.second
            ?: settings.dynamicConfig.bladeComponentsFromConfig.firstNotNullOfOrNull { it.getBladeComponentClassFqnByName(name) }
            ?: return null

        return settings.phpIndex.getClassByFQNFiltered(possibleFqn)
    }

    override fun getComponentViewPsiFile(
        settings: LaravelIdeaSettings,
        name: String,
    ): PsiFile? {
        // The first entry that knows the name supplies the view name.
        val viewName = settings.dynamicConfig.bladeComponentsFromConfig.firstNotNullOfOrNull { it.getBladeComponentViewByName(name) } ?: return null

        // If no view file is registered under that name, the result is null.
        return settings.moduleSystem.projectViews.getViewFile(viewName)?.let { settings.getProjectPsiFile(it) }
    }
}
