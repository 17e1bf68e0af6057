/*
 * Maps completion strings before display; transformBack reverses that mapping for navigation and
 * by default returns the text unchanged.
 */
package com.selvotec.plugin.common.completion

import com.intellij.openapi.util.TextRange

interface CompletionStringTransformer {
    fun transform(strings: List<CompletionString>, target: CompletionTarget, range: TextRange? = null): List<CompletionString>

    fun transformBack(s: String): String = s
}
