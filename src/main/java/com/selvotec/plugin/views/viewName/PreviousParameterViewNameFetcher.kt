/*
 * Takes the view name from the argument just before the one being completed. With a guessed index
 * of 2, it reads argument 1 as a string literal; an index of 0 or an unknown index gives null.
 */
package com.selvotec.plugin.views.viewName

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.helpers.getStringValue

class PreviousParameterViewNameFetcher : ViewNameFetcher {
    override fun get(context: CompletionContext): String? =
        context.guessParameterIndex()
            ?.takeIf { it > 0 }
            ?.let { context.getParameter(it - 1)?.getStringValue()?.value }

    companion object {
        val INSTANCE = PreviousParameterViewNameFetcher()
    }
}
