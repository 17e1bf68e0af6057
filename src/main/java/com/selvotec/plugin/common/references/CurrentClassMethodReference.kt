/*
 * Reference from a string target to a method declared directly in a given PHP class; inherited
 * methods are neither resolved nor offered.
 */
package com.selvotec.plugin.common.references

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup

import icons.LaravelIcons

class CurrentClassMethodReference(private val phpClass: PhpClass, target: CompletionTarget) : RangedReference(target) {
    override fun resolve(): PsiElement? = phpClass.findOwnMethodByName(target.contents)

    override fun getCanonicalText(): String = "Method"

    /**
     * Unlike the base class, no range is passed to the target's rename.
     */
    override fun handleElementRename(newElementName: String): PsiElement = target.handleRename(newElementName)

    override fun getVariants(): Array<Any> =
        phpClass.ownMethods.map { SimpleLookup(it.name, LaravelIcons.phpMethod) }.toTypedArray()
}
