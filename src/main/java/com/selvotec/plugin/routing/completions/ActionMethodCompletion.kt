/*
 * Offers controller class names and "Class@action" strings as completions for route action
 * arguments, and resolves such a string back to its PHP method. Completion pairs every route base
 * namespace with every controller class under it and strips the base prefix to get a relative
 * class name. It then adds a bare-name lookup for invokable controllers and one "Class@action"
 * lookup per action. Goto reverses this: it splits the text at '@', looks the class up under each
 * base namespace through the PHP index, and picks the method by name.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.common.helpers.getAllControllerClasses
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.routing.helpers.getControllerActions
import com.selvotec.plugin.routing.helpers.getRouteBaseNamespaces
import com.selvotec.plugin.routing.references.getControllerActionLookup
import com.selvotec.plugin.routing.references.getControllerLookup
import com.lorlalin.plugin_pack.strings.getAllAfter
import com.lorlalin.plugin_pack.strings.getAllBefore

class ActionMethodCompletion: StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val namespaces = context.project.getRouteBaseNamespaces()
        val classes = context.project.getAllControllerClasses()

        namespaces.forEach { namespace ->
            val normalizedBaseNamespace = namespace.getNormalizedNamespace()
            classes.forEach { phpClass ->
                if (phpClass.fqn.startsWith(normalizedBaseNamespace)) {
                    val controller = phpClass.getControllerActions()
                    // The base prefix is removed before normalizing, so the lookup text is
                    // relative to the route namespace rather than a full class name.
                    val namespaceWithoutFirstSlash = phpClass.fqn.removePrefix(normalizedBaseNamespace).getNormalizedNamespaceWithoutFirstSlash()

                    if (controller.invokable) {
                        set.addElement(getControllerLookup(namespaceWithoutFirstSlash))
                    }

                    controller.actions.forEach { action ->
                        set.addElement(action.getControllerActionLookup("$namespaceWithoutFirstSlash@"))
                    }
                }
            }
        }
    }

    override fun getGotoTargets(context: CompletionContext, target: CompletionTarget): List<PsiElement> {
        val namespaces = context.project.getRouteBaseNamespaces()
        val phpIndex = context.settings.phpIndex
        val text = target.contents
        // Without an explicit action the invokable controller method is the target
        val method = if (text.contains('@')) text.getAllAfter('@') else "__invoke"

        // A candidate class name is built under every base namespace; namespaces where the index
        // has no such class contribute nothing.
        val possibleClasses = namespaces.flatMap { namespace ->
            phpIndex.getClassesByFQN(namespace.getNormalizedNamespace() + text.getAllBefore('@').getNormalizedNamespace())
        }

        // Classes without the method are dropped, so the result may be empty or hold several
        // methods.
        return possibleClasses.mapNotNull { phpClass -> phpClass.findMethodByName(method) }
    }

    companion object {
        /**
         * The class keeps no state, so one shared instance serves every caller.
         */
        val INSTANCE = ActionMethodCompletion()
    }
}
