/*
 * Handles the controller part of a Controller@action string. Completion offers each action as
 * "Class@action". A rename rewrites the class and keeps the written action after the '@'.
 */
package com.selvotec.plugin.routing.references.route

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.TextRange
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.routing.completions.RouteInfoWrapper
import com.selvotec.plugin.routing.helpers.getControllerActions
import com.selvotec.plugin.routing.references.getControllerActionLookup

// The controller part of a 'Namespace\Controller@action' route action
class RouteClassWithMethodReference(target: CompletionTarget, wrapper: RouteInfoWrapper) : BaseRouteReference(target, wrapper) {
    override fun getNewElementName(newElementName: String): String = callInfo.namespace + newElementName + '@' + callInfo.action

    override fun completeController(consumer: (LookupElement) -> Unit, phpClass: PhpClass, className: String) {
        phpClass.getControllerActions().actions.forEach { consumer(it.getControllerActionLookup("$className@")) }
    }

    override fun getRangeInElement(): TextRange {
        // The range starts at the target's minimum start offset and covers only
        // namespaceWithController. In Admin\UserController@show it covers Admin\UserController, so
        // the '@action' part is not part of this reference.
        val begin = target.minimumStartOffset
        return TextRange(begin, begin + callInfo.namespaceWithController.length)
    }
}
