/*
 * Collects the string-literal keys already written in the PHP array literal that holds the
 * completion target, leaving out the target itself and any key that is not a string literal.
 */
package com.selvotec.plugin.common.duplicates

import com.intellij.openapi.util.TextRange
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionTarget

class ArrayKeysDuplicateFinder : DuplicateFinder {
    override fun findDuplicates(target: CompletionTarget, range: TextRange?): Set<String> {
        val literal = target.element

        val parent = literal.parent ?: return emptySet()

        // Two target positions are handled: a plain array value, whose grandparent must be the
        // array, and a key, which sits one level deeper. Any other parent, or a failed cast, gives
        // an empty set.
        val expression = when (parent.node.elementType) {
            PhpElementTypes.ARRAY_VALUE -> {
                parent.parent as? ArrayCreationExpression ?: return emptySet()
            }

            // A key sits inside a hash element, which sits inside the array
            PhpElementTypes.ARRAY_KEY -> {
                parent.parent?.parent as? ArrayCreationExpression ?: return emptySet()
            }

            else -> {
                return emptySet()
            }
        }


        // Elements whose key is missing or not a string literal are filtered out. Exclusion
        // compares elements, not text, so another key with the same text still counts. With the
        // target on 'a' in ['a' => 1, 'b' => 2], the result is {"b"}.
        return expression.hashElements.map {
            it.key
        }.filterIsInstance<StringLiteralExpression>().filter {
            it != literal
        }.map {
            it.contents
        }.toSet()
    }

    companion object {
        val INSTANCE = ArrayKeysDuplicateFinder()
    }
}
