/*
 * Turns the action part of a "controller@action" route string into a reference. It resolves to the
 * controller's method and offers that controller's actions as completions. On rename it keeps the
 * controller prefix.
 */
package com.selvotec.plugin.routing.references.route

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.routing.completions.RouteInfoWrapper
import com.selvotec.plugin.routing.helpers.getControllerActions
import com.selvotec.plugin.routing.references.getControllerActionLookup

class RouteMethodReference(target: CompletionTarget, wrapper: RouteInfoWrapper) : BaseRouteReference(
    target, wrapper
) {

    /**
     * Rename replaces the whole referenced text, so the controller prefix and '@' go back in front
     * of the new action name.
     */
    override fun getNewElementName(newElementName: String): String {
        return this.callInfo.namespaceWithController + '@' + newElementName
    }

    /**
     * Left empty, so this reference adds no controller completions.
     */
    override fun completeController(consumer: (LookupElement) -> Unit, phpClass: PhpClass, className:String) {
        return
    }

    override fun getVariants(): Array<Any> {
        // With no known controller class, there are no variants.
        val controllerClass = this.controllerClass ?: return arrayOf()
        val actionNames = controllerClass.getControllerActions().actions
        return actionNames.map { it.getControllerActionLookup() }.toTypedArray()
    }

    override fun getRangeInElement(): TextRange {
        val begin = this.target.minimumStartOffset
        // The +1 skips the '@'. With a 7-character controller prefix and 11 characters of
        // contents, the range runs from begin+8 to begin+11 and covers only the action.
        return TextRange(
            begin + 1 + this.callInfo.namespaceWithController.length, begin + target.contents.length
        )
    }

    fun getMethodName():String {
        return this.callInfo.action
    }

    override fun getCanonicalText(): String = "Controller action"

    override fun resolve(): PsiElement? {
        // Null when the controller is unknown or has no method with that action name.
        return this.controllerClass?.findMethodByName(this.callInfo.action)
    }

}
