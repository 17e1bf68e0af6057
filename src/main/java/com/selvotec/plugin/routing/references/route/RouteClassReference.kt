/*
 * Resolves and completes a bare controller class name relative to the route namespaces. Each
 * controller is offered as its relative class name only.
 */
package com.selvotec.plugin.routing.references.route

import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.routing.completions.RouteInfoWrapper
import com.selvotec.plugin.routing.references.getControllerLookup

// 'Namespace\Controller' where a controller class is expected, e.g. Route::controller('UserController')
class RouteClassReference(target: CompletionTarget, wrapper: RouteInfoWrapper) : BaseRouteReference(target, wrapper) {
    /**
     * A rename keeps callInfo.namespace in front and replaces only the class name.
     */
    override fun getNewElementName(newElementName: String): String = callInfo.namespace + newElementName

    override fun completeController(consumer: (LookupElement) -> Unit, phpClass: PhpClass, className: String) {
        consumer(getControllerLookup(className))
    }
}
