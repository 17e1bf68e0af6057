/*
 * Base for string references that only offer completion: they cover the target's default range,
 * resolve to nothing, are not soft, and leave the element as it is on rename or bind. Subclasses
 * give names from the model info, and each name becomes a simple lookup with the Laravel icon.
 */
package com.selvotec.plugin.eloquent.referenceProviders.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.wrappers.EloquentInfoWrapper
import icons.LaravelIcons

abstract class BaseEloquentModelFullStringReference(
    protected val target: CompletionTarget,
    private val wrapper: EloquentInfoWrapper
) : PsiReference {
    override fun getElement() = target.element

    override fun getRangeInElement(): TextRange = target.defaultRange

    override fun resolve(): PsiElement? = null

    override fun handleElementRename(newElementName: String) = target.element

    override fun bindToElement(element: PsiElement) = null

    override fun isReferenceTo(element: PsiElement) = false

    override fun isSoft() = false

    abstract fun getCompletions(info: EloquentInfo): Collection<String>

    override fun getVariants(): Array<out Any> {
        // When the wrapper finds no model info, completion returns an empty array instead of
        // failing.
        val info = wrapper.eloquentInfo() ?: return arrayOf()
        return getCompletions(info).map { SimpleLookup(it, LaravelIcons.laravel) }.toTypedArray()
    }
}
