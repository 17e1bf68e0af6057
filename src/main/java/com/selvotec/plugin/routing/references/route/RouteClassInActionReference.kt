/*
 * Used for a route action with no '@'. Both an invokable controller and a Controller@action string
 * are valid there, so both kinds are completed.
 */
package com.selvotec.plugin.routing.references.route

import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.routing.completions.RouteInfoWrapper
import com.selvotec.plugin.routing.helpers.getControllerActions
import com.selvotec.plugin.routing.references.getControllerActionLookup
import com.selvotec.plugin.routing.references.getControllerLookup

// A route action without '@': an invokable 'Namespace\Controller'; completes invokable controllers and 'Controller@action' strings
class RouteClassInActionReference(target: CompletionTarget, wrapper: RouteInfoWrapper) : BaseRouteReference(target, wrapper) {
    /**
     * A rename keeps callInfo.namespace in front and replaces only the class name.
     */
    override fun getNewElementName(newElementName: String): String = callInfo.namespace + newElementName

    override fun completeController(consumer: (LookupElement) -> Unit, phpClass: PhpClass, className: String) {
        val controller = phpClass.getControllerActions()
        // Only invokable controllers are offered bare. Every controller's actions are offered with
        // a "Class@" prefix.
        if (controller.invokable) {
            consumer(getControllerLookup(className))
        }
        controller.actions.forEach { consumer(it.getControllerActionLookup("$className@")) }
    }
}
