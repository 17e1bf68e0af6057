/*
 * Combines several BladeComponentManager instances into one by sending each query to all of them.
 * List queries concatenate results in list order, and only sources and views drop duplicates.
 * Single-value queries return the first non-null answer, so managers earlier in the list take
 * precedence.
 */
package com.selvotec.plugin.blade.components

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * The settings only reach the base class; all answers come from the wrapped managers.
 */
class MultiBladeComponentManager(private val managers: List<BladeComponentManager>, settings: LaravelIdeaSettings) : BladeComponentManager(settings) {
    override fun isBladeComponentTagName(name: String): Boolean {
        return managers.any { it.isBladeComponentTagName(name) }
    }

    /**
     * distinct keeps one copy of an element that more than one manager reports.
     */
    override fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement> {
        return managers.flatMap { it.getBladeComponentSources(name, tag) }.distinct()
    }

    /**
     * Only managers that recognize the name are asked, so a manager cannot supply parameters for a
     * tag it rejects; if none recognizes it, the result is null.
     */
    override fun getBladeComponentParameters(name: String): BladeComponentParameters? {
        return managers.filter { it.isBladeComponentTagName(name) }.firstNotNullOfOrNull { it.getBladeComponentParameters(name) }
    }

    /**
     * No deduplication: a tag offered by two managers is listed twice.
     */
    override fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag> {
        return managers.flatMap { it.getBladeComponentTags(context) }
    }

    override fun getViewParameterCompletions(bladeFile: PsiFile, viewName: String): Collection<String> {
        return managers.flatMap { it.getViewParameterCompletions(bladeFile, viewName) }
    }

    override fun getViewParameterType(bladeFile: PsiFile, parameterName: String): PhpType? {
        return managers.firstNotNullOfOrNull { it.getViewParameterType(bladeFile, parameterName) }
    }

    /**
     * Results are concatenated without distinct, so a tag name that two managers produce appears
     * twice.
     */
    override fun getTagNamesForPhpClass(fqn: String): List<String> {
        return managers.flatMap { it.getTagNamesForPhpClass(fqn) }
    }

    override fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> {
        return managers.flatMap { it.getTagNamesForViewFile(viewPath, viewName) }
    }

    override fun getViewsForPhpClass(componentPhpClass: PhpClass): List<PsiFile> {
        return managers.flatMap { it.getViewsForPhpClass(componentPhpClass) }.distinct()
    }

    /**
     * The first manager that finds a class decides, even if a later manager would map the view
     * differently.
     */
    override fun getPhpClassForView(viewFile: PsiFile): PhpClass? {
        return managers.firstNotNullOfOrNull { it.getPhpClassForView(viewFile) }
    }
}
