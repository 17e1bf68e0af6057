/*
 * Contract for getting a view name from a completion context; null means none was found.
 */
package com.selvotec.plugin.views.viewName

import com.selvotec.plugin.common.completion.CompletionContext

interface ViewNameFetcher {
    fun get(context: CompletionContext): String?
}
