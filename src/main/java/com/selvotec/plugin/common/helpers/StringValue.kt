/*
 * Extension helpers that read a string from a possibly null PSI element through a resolver, deep
 * by default; one overload also collects the resolved value's dependencies.
 */
package com.selvotec.plugin.common.helpers

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.stringValues.StringValue
import com.selvotec.plugin.common.stringValues.StringValueResolver
import com.selvotec.plugin.common.stringValues.deepStringValueResolver
import com.selvotec.plugin.common.stringValues.staticStringValueResolver

fun PsiElement?.getStringValue(
    resolver: StringValueResolver = deepStringValueResolver
): StringValue? {
    return resolver.get(this)
}

fun PsiElement?.getStringValue(
    dependencies: MutableCollection<Any>,
    resolver: StringValueResolver = deepStringValueResolver
): String? {
    // Dependencies are copied only when resolution succeeds, so on a null result the collection is
    // left unchanged.
    this.getStringValue(resolver)?.let {
        dependencies.addAll(it.dependencies)
        return it.value
    }

    return null
}

fun PsiElement?.getStaticStringValue(): String? {
    return staticStringValueResolver.get(this)?.value
}
