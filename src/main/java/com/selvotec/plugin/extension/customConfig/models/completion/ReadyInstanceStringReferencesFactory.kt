/*
 * Lets a StringReferences object that is already built act as a factory. Whatever lookup element
 * factory is passed in goes unused, and every create call returns the wrapped object.
 */
package com.selvotec.plugin.extension.customConfig.models.completion

import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.StringReferences

class ReadyInstanceStringReferencesFactory(private val completion: StringReferences):
    StringCompletionFactory<StringReferences>() {
    override fun create(lookupElementFactory: StringLiteralLookupElementFactory): StringReferences = completion
}
