/*
 * Stores the completion context whenever the completion is a ConfigCompletion, overwriting any
 * earlier context; no found flag is kept.
 */
package com.selvotec.plugin.config

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import java.util.concurrent.atomic.AtomicReference

class DynamicConfigCompletionContextRecorder(private val result: AtomicReference<CompletionContext?>) :
    (CompletionContext, StringCompletion) -> Unit {
    override fun invoke(context: CompletionContext, completion: StringCompletion) {
        if (completion is ConfigCompletion) {
            result.set(context)
        }
    }
}
