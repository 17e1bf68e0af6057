/*
 * Suggests the URL parameter names of a named route while the arguments array of a route-name call
 * is being written. The lazily built completion registers two instances with
 * StringInParameterListCompletion, one for array keys and one for array values. Both share one
 * route-name condition and the array-keys duplicate finder, and they differ only in lookup
 * factory. complete reads the route name from the first call argument and gathers parameters from
 * every declaration with that name. It then adds one lookup per name that is not already reported
 * as a duplicate.
 */
package com.selvotec.plugin.routing.completions

import com.intellij.codeInsight.completion.CompletionResultSet
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.DuplicateFinder
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.routing.RouteNameCompletion
import com.lorlalin.plugin_pack.linkedListOf
import com.lorlalin.plugin_pack.nullize

class NamedRouteArgumentsCompletion(
    private val duplicateFinder: DuplicateFinder,
    private val lookupFactory: StringLiteralLookupElementFactory
) : StringCompletion {
    companion object {
        /**
         * The lazy delegate builds both completion pairs once, on first access, and reuses them
         * afterwards.
         */
        val completion by lazy {
            val routeNameParameterCondition = RouteNameCompletion.routeNameCondition(2)
            StringInParameterListCompletion(
                arrayKeyCompletions = linkedListOf(
                    CompletionPair(routeNameParameterCondition,
                        NamedRouteArgumentsCompletion(
                            ArrayKeysDuplicateFinder.INSTANCE,
                            SimpleLookupElementFactory.INSTANCE
                        )
                    )
                ),
                arrayValueCompletions = linkedListOf(
                    CompletionPair(routeNameParameterCondition,
                        NamedRouteArgumentsCompletion(
                            ArrayKeysDuplicateFinder.INSTANCE,
                            ArrayKeyLookupElementFactory.INSTANCE
                        )
                    )
                ))
        }
    }

    override fun complete(context: CompletionContext, target: CompletionTarget, set: CompletionResultSet) {
        // If the first argument has no static string value, or nullize returns null for it,
        // nothing is offered.
        val routeName = context.getParameter(0)?.getStaticStringValue()?.nullize() ?: return
        return context.settings.routes.getRouteNameDeclarations(routeName)
            .flatMap { it.route.url.getParameters() }
            .map { it.name }
            .distinct()
            .minus(duplicateFinder.findDuplicates(target))
            .forEach {
                set.addElement(lookupFactory.create(it, target))
            }
    }
}
