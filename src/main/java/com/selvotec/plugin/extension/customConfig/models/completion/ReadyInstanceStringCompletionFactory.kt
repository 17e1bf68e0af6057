/*
 * Adapts an existing StringCompletion to the factory contract. create ignores the lookup element
 * factory and returns the same instance on every call.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringCompletion

class ReadyInstanceStringCompletionFactory(private val completion: StringCompletion):
    StringCompletionFactory<StringCompletion>() {
    override fun create(lookupElementFactory: StringLiteralLookupElementFactory): StringCompletion = completion
}
