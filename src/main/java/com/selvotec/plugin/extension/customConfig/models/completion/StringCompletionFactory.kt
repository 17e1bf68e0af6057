/*
 * Builds a provider of type T from a string literal lookup element factory, with a no-argument
 * create that falls back to SimpleLookupElementFactory.INSTANCE.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

abstract class StringCompletionFactory<T> {
    abstract fun create(lookupElementFactory: StringLiteralLookupElementFactory): T

    fun create(): T = create(SimpleLookupElementFactory.INSTANCE)

    companion object {
        // Wraps a lookup-element-factory based constructor into a StringCompletionFactory
        inline fun <T> make(crossinline factory: (StringLiteralLookupElementFactory) -> T): StringCompletionFactory<T> = object : StringCompletionFactory<T>() {
            // The wrapped lambda runs again on every create call, so each call reaches the
            // constructor anew.
            override fun create(lookupElementFactory: StringLiteralLookupElementFactory): T {
                return factory(lookupElementFactory)
            }
        }
    }
}
