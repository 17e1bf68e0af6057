/*
 * Offers namespaces that lie below a route's resolved base namespace, written relative to that
 * base. The base joins the current file's route-info namespace with the one resolved from the call
 * context. Candidates are child namespace FQNs from the PHP index.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.lookups.SimpleLookup
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.routing.helpers.getRouteInfo
import icons.LaravelIcons

class NamespaceCompletion : StringCompletion {
    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        val info = context.settings.dynamicConfig.routing.getRouteInfo(context) ?: return
        val currentInfo = target.element.containingFile?.originalFile?.getRouteInfo() ?: return

        val namespaceFQN = (currentInfo.namespace + info.namespace).value

        val phpIndex = context.settings.phpIndex
        phpIndex
            .getAllChildNamespacesFqns(namespaceFQN)
            .filter { phpIndex.getNamespacesByName(it).any() }
            .map { it.removePrefix(namespaceFQN).trim('\\') }
            .forEach { set.addElement(SimpleLookup(it, LaravelIcons.namespace)) }
    }
}
