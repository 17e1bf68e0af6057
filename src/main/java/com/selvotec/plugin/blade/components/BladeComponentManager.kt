/*
 * Base class for Blade component support: subclasses decide which tag names are components, where
 * they are defined, their parameters and the tags offered in completion. Optional queries default
 * to empty lists or null. Two concrete helpers build on the abstract and open methods: one maps a
 * view file to tag names, the other turns completion tags into lookup elements.
 */
package com.selvotec.plugin.blade.components

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.blade.components.parameters.BladeComponentParameters
import com.selvotec.plugin.blade.components.sources.BladeTagCompletionContext
import com.selvotec.plugin.blade.components.tags.BladeComponentTag
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

@Suppress("MemberVisibilityCanBePrivate")
abstract class BladeComponentManager(
    protected val settings: LaravelIdeaSettings,
) {
    abstract fun isBladeComponentTagName(name: String): Boolean
    abstract fun getBladeComponentSources(name: String, tag: XmlTag?): List<PsiElement>
    abstract fun getBladeComponentParameters(name: String): BladeComponentParameters?
    abstract fun getBladeComponentTags(context: BladeTagCompletionContext): List<BladeComponentTag>

    /**
     * Injection is allowed only when the `bladeAttributesOwner` setting equals 1, unless a
     * subclass overrides this.
     */
    open fun injectionAllowed(): Boolean {
        return settings.state.bladeAttributesOwner == 1
    }

    open fun getViewParameterCompletions(bladeFile: PsiFile, viewName: String): Collection<String> = emptyList()

    open fun getViewParameterType(bladeFile: PsiFile, parameterName: String): PhpType? = null

    open fun getTagNamesForPhpClass(fqn: String): List<String> = emptyList()

    open fun getViewsForPhpClass(componentPhpClass: PhpClass): List<PsiFile> = emptyList()

    open fun getPhpClassForView(viewFile: PsiFile): PhpClass? = null

    open fun getTagNamesForViewFile(viewPath: String, viewName: String?): List<String> = emptyList()

    /**
     * Returns an empty list when the file has no in-project path; a null view name is still passed
     * to the overload.
     */
    fun getTagNamesForViewFile(viewFile: PsiFile): List<String> {
        val viewPath = settings.getInProjectPath(viewFile) ?: return emptyList()
        val viewName = settings.moduleSystem.projectViews.getViewName(viewPath)

        return getTagNamesForViewFile(viewPath, viewName)
    }

    /**
     * Every tag that gives no lookup element is dropped. When tags share a lookup string, only the
     * first one is kept.
     */
    fun getTagLookups(namespacePrefix: String): List<LookupElement> {
        return getBladeComponentTags(BladeTagCompletionContext(settings))
            .mapNotNull { it.getLookupElement(settings, namespacePrefix) }
            .distinctBy { it.lookupString }
    }
}
