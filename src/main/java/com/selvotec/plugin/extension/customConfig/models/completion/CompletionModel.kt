/*
 * Turns four configured condition lists into parameter completions backed by fixed, already
 * existing completion instances. register walks the pairs from buildParameterCompletions and asks
 * each condition for a registrar typed to StringCompletion, dropping conditions that return null.
 * It passes each registrar the shared completion storage from the context and a factory that
 * always returns the paired instance.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.extension.customConfig.models.DynamicConfigRegistrar
import com.selvotec.plugin.extension.customConfig.models.RegistrarContext
import com.selvotec.plugin.routing.completions.ActionMethodCompletion
import com.selvotec.plugin.routing.completions.RouteNamesCompletion
import com.selvotec.plugin.translation.completion.TranslationCompletion
import com.selvotec.plugin.views.ViewsFileNameCompletion

class CompletionModel: DynamicConfigRegistrar {
    var route: List<CompletionCondition> = emptyList()
    var routeAction: List<CompletionCondition> = emptyList()
    var view: List<CompletionCondition> = emptyList()
    var translation: List<CompletionCondition> = emptyList()

    override fun register(context: RegistrarContext) {
        buildParameterCompletions().forEach { option ->
            option.first.mapNotNull { it.createRegistrar<StringCompletion>() }
                .forEach {
                    it.register(
                        context.dynamicConfig.completion,
                        ReadyInstanceStringCompletionFactory(option.second)
                    )
                }
        }
    }

    /**
     * The pairs are registered in this order: route names, action methods, view file names,
     * translations. An empty list adds nothing for its kind, and every condition in a list reuses
     * the same instance.
     */
    private fun buildParameterCompletions(): List<Pair<List<CompletionCondition>, StringCompletion>> = listOf(
        Pair(route, RouteNamesCompletion.INSTANCE),
        Pair(routeAction, ActionMethodCompletion.INSTANCE),
        Pair(view, ViewsFileNameCompletion.INSTANCE),
        Pair(translation, TranslationCompletion.INSTANCE),
    )
}
