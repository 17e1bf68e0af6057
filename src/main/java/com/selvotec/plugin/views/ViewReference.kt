/*
 * Links a view-name string literal to its view files. Resolution, isReferenceTo and getVariants
 * all pass through the transformer: transformBack turns the literal's text into a view name before
 * files are looked up, and transform turns known view names into literal form for completion.
 * Renames rewrite only the final segment of the name and keep any namespace prefix.
 */
package com.selvotec.plugin.views

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.ResolveResult
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionStringTransformer
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.views.completion.ViewNamesCompletionData

class ViewReference(
    private val context: CompletionContext,
    private val target: CompletionTarget,
    private val lookupElementFactory: StringLiteralLookupElementFactory,
    private val dontRename: Boolean,
    private val transformer: CompletionStringTransformer
) : PsiPolyVariantReference {
    override fun getElement() = target.element

    override fun getRangeInElement(): TextRange {
        return target.defaultRange
    }

    /**
     * With zero or several targets this returns null, so callers that need every match must use
     * multiResolve.
     */
    override fun resolve() = multiResolve(true).takeIf { it.size == 1 }?.get(0)?.element

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        return ViewNamesCompletionData.getGotoTargets(
            transformer.transformBack(
                target.contents
            ), context
        ).map(::PsiElementResolveResult).toTypedArray()
    }

    override fun getCanonicalText() = "View file"

    override fun handleElementRename(newElementName: String): PsiElement {
        if (dontRename) {
            return element
        }
        val content = target.contents
        val namespaceDelimiter = ':'
        // Keep the "namespace:" prefix and replace only the last segment of the view name
        val namespace = content.dropLastWhile { it != namespaceDelimiter }
        val viewName = content.removePrefix(namespace)
        // For example, "admin:users.show" gives namespace "admin:", viewName "users.show" and
        // chunks [users, show]. Only "show" is replaced. Without a ':' the namespace is empty.
        val chunks = viewName.split('/', '.').toMutableList()
        chunks[chunks.size - 1] = context.settings.moduleSystem
            .projectViews
            .projectViewsInfo
            .removeViewFileSuffix(newElementName)
        // Segments are rejoined with the configured view delimiter, so a name written with '/' may
        // come back with the other separator.
        return target.handleRename(namespace + chunks.joinToString(context.settings.views.viewDelimiter))
    }

    override fun bindToElement(element: PsiElement): PsiElement? {
        return null
    }

    override fun isReferenceTo(element: PsiElement): Boolean {
        // Non-file elements and files without a virtual file never match. Any other file matches
        // when its path equals one of the files that the literal's view name maps to.
        return (element as? PsiFile)?.virtualFile?.path?.let { path ->
            context.settings.moduleSystem.projectViews.getViewFiles(
                transformer.transformBack(
                    target.contents
                )
            ).any { it.path == path }
        } ?: false
    }

    override fun isSoft(): Boolean {
        return false
    }

    override fun getVariants(): Array<Any> {
        return transformer.transform(ViewNamesCompletionData.getStrings(context), target)
            .map { lookupElementFactory.create(it, target) }
            .toTypedArray()
    }
}
