/*
 * Links the method-name part of an array-form route action to a method on the controller class
 * named by controllerClassFqn, and offers that controller's actions for completion.
 */
package com.selvotec.plugin.routing.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.IncorrectOperationException
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.routing.helpers.getControllerActions

class RouteArrayedActionReference(
    private val target: CompletionTarget,
    val controllerClassFqn: String
) : PsiReference {

    override fun getElement() = target.element

    override fun getRangeInElement(): TextRange = target.defaultRange

    /**
     * Of all classes indexed under the FQN, returns the method from the first one that declares a
     * method named by the target text, or null if none does.
     */
    override fun resolve(): PsiElement? {
        return PhpIndex.getInstance(target.element.project).getClassesByFQN(controllerClassFqn).firstNotNullOfOrNull {
            it.findMethodByName(target.contents)
        }
    }

    override fun getCanonicalText() = "Controller action";

    @Throws(IncorrectOperationException::class)
    override fun handleElementRename(newElementName: String) = target.handleRename(newElementName)

    @Throws(IncorrectOperationException::class)
    override fun bindToElement(elementx: PsiElement): PsiElement? = null

    override fun isReferenceTo(elementx: PsiElement) = elementx == resolve()

    override fun isSoft() = false

    /**
     * Actions from every class with that FQN are merged and deduplicated by name, so same-named
     * methods give one entry.
     */
    override fun getVariants() = PhpIndex.getInstance(target.element.project).getClassesByFQN(controllerClassFqn)
        .flatMap { it.getControllerActions().actions }
        .distinctBy { it.name }
        .map { it.getControllerActionLookup() }
        .toTypedArray<Any>()

}
