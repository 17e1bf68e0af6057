/*
 * Contract for a provider of Blade components: it lists tags for completion, maps class FQNs and
 * view paths back to tag names, and resolves a tag name to its PHP class or view file.
 */
package com.selvotec.plugin.blade.components.sources

import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

interface BladeComponentSource {
    fun getComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag>

    fun getBladeComponentTagNameFromFqn(settings: LaravelIdeaSettings, fqn: String): List<String>
    fun getBladeComponentTagNameFromViewPath(settings: LaravelIdeaSettings, viewPath: String, viewName: String?): List<String>
    fun getBladeComponentClassByName(settings: LaravelIdeaSettings, name: String): PhpClass?
    fun getComponentViewPsiFile(settings: LaravelIdeaSettings, name: String): PsiFile?
}
