/*
 * Adapts a string collection to CompletionData, with a fixed name and no navigation targets.
 */
@file:JvmName("StaticStringsCompletionKt")

package com.selvotec.plugin.common.completions

import com.intellij.psi.PsiElement
import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.completion.CompletionData
import com.selvotec.plugin.common.completion.CompletionString

internal fun getDataForCollection(completions: Collection<String>): CompletionData {
    return object: CompletionData {
        override val name: String = "Static strings"

        /**
         * The collection is read on each call rather than copied up front, and the context is
         * ignored, so every call yields one CompletionString per element in iteration order.
         */
        override fun getStrings(context: CompletionContext): List<CompletionString> {
            return completions.map { s -> CompletionString(s) }
        }

        /**
         * Returns null for every string.
         */
        override fun getGotoTargets(s: String, context: CompletionContext): List<PsiElement>? {
            return null
        }
    }
}
