/*
 * Lazily walks a PHP array literal and yields each key as a dotted path paired with its hash
 * element, recursing into values that are themselves array literals. Keys that are neither string
 * literals nor a lone decimal integer are skipped.
 */
package com.selvotec.plugin.common.psi.visitors.arrayKeyCollectors

import com.intellij.psi.util.elementType
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.PhpExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression

import kotlin.sequences.Sequence
import kotlin.sequences.sequence

class SimpleKeyCollector(private val collectArrays: Boolean = true) {
    fun getKeys(prefix: String, arrayCreation: ArrayCreationExpression): Sequence<Pair<String, ArrayHashElement>> = sequence {
        for (hashElement in arrayCreation.hashElements) {
            val keyContents: String = when (val key = hashElement.key) {
                is StringLiteralExpression -> key.contents
                is PhpExpression -> {
                    // Only a bare integer such as 3 passes; an expression like 1+2 has more
                    // children and yields null, so continue drops that element.
                    if (key.firstChild?.elementType == PhpTokenTypes.DECIMAL_INTEGER && key.children.size <= 1)
                        key.text
                    else null
                }
                else -> null
            } ?: continue
            val value = hashElement.value

            // For ['a' => ['b' => 1]] with prefix "" this yields "a" then "a.b"; with
            // collectArrays false only "a.b" is yielded.
            if (value is ArrayCreationExpression) {
                if (collectArrays)
                    yield(prefix + keyContents to hashElement)
                yieldAll(getKeys("${prefix}${keyContents}.", value))
            } else
                yield(prefix + keyContents to hashElement)
        }
    }
}
