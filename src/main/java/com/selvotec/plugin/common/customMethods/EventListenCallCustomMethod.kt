/*
 * Records event listeners registered through `listen`, but only when the call goes through the
 * `Event` facade or a `Dispatcher` receiver. If the first argument is a static string, one key is
 * added holding that normalized name. If instead the argument is a closure, or a `queueable(...)`
 * call wrapping one, the event classes come from the type of the closure's first parameter. Each
 * possible class gives its own entry. Every entry is attached to the whole method reference, not
 * to the argument.
 */
package com.selvotec.plugin.common.customMethods

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.completion.contexts.MethodReferenceCompletionContext
import com.selvotec.plugin.common.helpers.getFunctionParameter
import com.selvotec.plugin.common.helpers.getPossibleClassFqnList
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition

/**
 * Shared, file-level condition instances reused by every `process` call.
 */
internal val eventFacadeCondition = FacadeNameCondition("Event")
internal val classReferenceCondition = StaticClassFqnCondition("\\Illuminate\\Events\\Dispatcher")

class EventListenCallCustomMethod : CustomMethod("eventListen|") {
    fun process(methodReference: MethodReference, calls: MutableList<Pair<String, PsiElement>>) {
        val completionContext = MethodReferenceCompletionContext(methodReference)
        // The facade condition or the `Dispatcher` condition must accept the call, otherwise
        // nothing is recorded.
        if (!(eventFacadeCondition.accept(completionContext) || classReferenceCondition.accept(completionContext))) return

        val firstParameter = methodReference.getParameter(0) as? PsiElement ?: return
        firstParameter.getStaticStringValue()?.let { eventName ->
            calls.add(Pair(prefix + eventName.getNormalizedNamespace(), methodReference))
            // A string event name ends processing, so closure analysis runs only when no static
            // string is found.
            return
        }

        // Listener given as a closure (optionally wrapped in queueable()): the event comes from its first parameter type
        val arrowFunction = if (firstParameter is FunctionReferenceImpl && firstParameter.name == "queueable") {
            // Takes the closure passed as the first argument of `queueable`.
            firstParameter.getFunctionParameter(0)
        } else {
            // The argument's first child must be a `Function`; any other expression ends
            // processing.
            firstParameter.firstChild as? Function
        } ?: return

        // A closure without parameters gives no event, so nothing is added.
        val firstArrowFunctionParameter = arrowFunction.getParameter(0) ?: return
        // A parameter whose type allows several classes produces one entry per class.
        firstArrowFunctionParameter.type.getPossibleClassFqnList()
            ?.forEach { classFqn ->
                calls.add(Pair(prefix + classFqn.getNormalizedNamespace(), methodReference))
            }
    }
}
