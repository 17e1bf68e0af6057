/*
 * Gives a string a hard reference to an action method of the PHP class that encloses the string.
 * Both resolution and variants climb from the target element to the nearest PhpClass and take its
 * controller actions. resolve() matches the string contents exactly against action names.
 * getVariants() lists action names minus those the duplicate finder reports, and by default that
 * finder reports none. Renames are passed on to the target.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.routing.helpers.getControllerActions
import icons.LaravelIcons

class CurrentControllerActionReferences(
    private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE
) : StringReferences {
    override fun references(context: CompletionContext, target: CompletionTarget): List<PsiReference> {
        // A single reference covers the target's default range.
        return listOf(
            CurrentControllerActionMethodReference(target, duplicateFinder)
        )
    }

    private class CurrentControllerActionMethodReference(
        private val target: CompletionTarget,
        private val duplicateFinder: DuplicateFinder = EmptyDuplicateFinder.INSTANCE
    ) : PsiReference {
        override fun getElement(): PsiElement = target.element

        /**
         * Identity comparison, so only the very PSI instance that resolve() returns counts as a
         * match.
         */
        override fun isReferenceTo(element: PsiElement): Boolean = element === resolve()

        override fun getRangeInElement(): TextRange = target.defaultRange

        override fun resolve(): Method? {
            val text = target.contents
            // The first action whose name equals the contents wins; the result is null when no
            // action has that exact name or no class encloses the string.
            return getMethods().firstOrNull { it.name == text }
        }

        override fun getCanonicalText(): String {
            return "Method"
        }

        override fun handleElementRename(newElementName: String): PsiElement = target.handleRename(newElementName)

        override fun bindToElement(element: PsiElement): PsiElement? {
            return null
        }

        /**
         * As a hard reference, a string that resolves to nothing is treated as unresolved rather
         * than ignored.
         */
        override fun isSoft(): Boolean = false

        override fun getVariants(): Array<Any> {
            return getMethods()
                .map { it.name }
                .minus(duplicateFinder.findDuplicates(target))
                .map { SimpleLookup(it, LaravelIcons.phpMethod) }
                .toTypedArray()
        }

        private fun getMethods(): List<Method> {
            // Outside any class this yields an empty list, which leaves resolve() null and no
            // variants.
            return PsiTreeUtil.getParentOfType(target.element, PhpClass::class.java)
                ?.getControllerActions()
                ?.actions ?: emptyList()
        }
    }
}
