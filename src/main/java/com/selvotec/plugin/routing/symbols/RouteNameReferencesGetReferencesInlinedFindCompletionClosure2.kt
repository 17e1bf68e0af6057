/*
 * Callback that stores the completion context in a shared AtomicReference whenever the visited
 * completion is a RouteNameMethodCompletion; other completions leave it untouched.
 */
package com.selvotec.plugin.routing.symbols

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.routing.completions.RouteNameMethodCompletion
import java.util.concurrent.atomic.AtomicReference

class RouteNameReferencesGetReferencesInlinedFindCompletionClosure2(private val result: AtomicReference<CompletionContext?>) : (CompletionContext, StringCompletion) -> Unit {
    override fun invoke(context: CompletionContext, completion: StringCompletion) {
        if (completion is RouteNameMethodCompletion) {
            // A later match overwrites an earlier one, so the last matching context is kept.
            result.set(context)
        }
    }
}
