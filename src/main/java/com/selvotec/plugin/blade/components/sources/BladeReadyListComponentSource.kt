/*
 * Serves a fixed list of tag names, each paired with a class FQN or a view name. Lookup matches
 * either side of a pair exactly, and only the first matching pair counts when there are
 * duplicates.
 */
package com.selvotec.plugin.blade.components.sources

import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.blade.components.tags.SimpleBladeComponentTag
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Component source based on ready list components
 * @param components - first string is tag, second is class FQN or view name
 */
class BladeReadyListComponentSource(
    private val components: List<Pair<String, String>>
): BladeComponentSource {
    override fun getComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> {
        return components.map { SimpleBladeComponentTag(it.first) }
    }

    /**
     * Matches the pair's second value against the FQN, so only pairs that store a class FQN can
     * match here.
     */
    override fun getBladeComponentTagNameFromFqn(settings: LaravelIdeaSettings, fqn: String): List<String> {
        return components
            .firstOrNull { it.second == fqn }
            ?.let { SimpleBladeComponentTag(it.first).getName(settings) }
            ?.let { listOf(it) }
            ?: emptyList()
    }

    override fun getBladeComponentTagNameFromViewPath(
        settings: LaravelIdeaSettings,
        viewPath: String,
        viewName: String?
    ): List<String> {
        // Matching uses only the view name. The path is ignored, so a missing name means no tag.
        if (viewName == null) return emptyList()

        return components.firstOrNull {
            it.second == viewName
        }?.let {
            listOf(SimpleBladeComponentTag(it.first).getName(settings))
        } ?: emptyList()
    }

    override fun getBladeComponentClassByName(settings: LaravelIdeaSettings, name: String): PhpClass? {
        return components.firstOrNull { it.first == name }?.let {
            settings.phpIndex.getClassByFQNFiltered(it.second)
        }
    }

    /**
     * Treats the second value as a view name and resolves it to a project file. The result is null
     * if the name is unknown or has no view file.
     */
    override fun getComponentViewPsiFile(settings: LaravelIdeaSettings, name: String): PsiFile? = components.firstOrNull {
        it.first == name
    }?.let {
        settings.moduleSystem.projectViews.getViewFile(it.second)?.let(settings::getProjectPsiFile)
    }
}
