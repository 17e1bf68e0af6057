/*
 * Inside a controller group, the literal holds only a method name, and the controller comes from
 * the group's route info. This class therefore replaces the base class's controller lookup,
 * completion and resolution, and keeps only the rename and range plumbing.
 */
package com.selvotec.plugin.routing.references.route

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.routing.completions.RouteInfoWrapper
import com.selvotec.plugin.routing.helpers.getControllerActions
import com.selvotec.plugin.routing.helpers.getRouteInfo
import com.selvotec.plugin.routing.references.getControllerActionLookup

// An action name inside Route::controller(Controller::class)->group(...): a method of the group's controller
class RouteGroupedControllerActionReference(target: CompletionTarget, wrapper: RouteInfoWrapper) : BaseRouteReference(target, wrapper) {
    override val controllerClassFqn: String?
        get() {
            // Null unless the enclosing group names a controller.
            val info = wrapper.getRouteInfo()?.takeIf { it.controller != null } ?: return null
            // Unlike the base class, a file without route info gives null here instead of an empty
            // namespace.
            val fileNamespace = target.element.containingFile?.originalFile?.getRouteInfo()?.namespace ?: return null

            return (fileNamespace + info.fullControllerAndNamespacePrefix).value
        }

    /**
     * The literal is just the method name, so the new name is written as is.
     */
    override fun getNewElementName(newElementName: String): String = newElementName

    /**
     * Left empty because getVariants is overridden below and never calls it.
     */
    override fun completeController(consumer: (LookupElement) -> Unit, phpClass: PhpClass, className: String) {
    }

    override fun getVariants(): Array<Any> =
        controllerClass?.getControllerActions()?.actions?.map { it.getControllerActionLookup() }?.toTypedArray() ?: arrayOf()

    /**
     * Resolves to the method named by the literal. The inherited isReferenceTo then compares
     * against this method.
     */
    override fun resolve(): PsiElement? = controllerClass?.findMethodByName(target.contents)

    override fun getCanonicalText(): String = "Controller action"
}
