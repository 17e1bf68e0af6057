/*
 * Collects the string literals already used as plain values of the PHP array literal around the
 * completion target, leaving out the target itself.
 */
package com.selvotec.plugin.common.duplicates

import com.intellij.openapi.util.TextRange
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionTarget

class ArrayValuesDuplicateFinder : DuplicateFinder {
    override fun findDuplicates(target: CompletionTarget, range: TextRange?): Set<String> {
        val literal = target.element

        // Only a target sitting directly in an array value counts. A key or any other position
        // gives an empty set.
        if (literal.parent.node.elementType != PhpElementTypes.ARRAY_VALUE) {
            return emptySet()
        }

        val expression = literal.parent.parent as? ArrayCreationExpression ?: return emptySet()

        // The first child of each array child is taken as its value. Anything that is not a string
        // literal is dropped, so with the target on 'x' in ['x', 'y', $v], the result is {"y"}.
        return expression.children.map {
            it.firstChild
        }.filterIsInstance<StringLiteralExpression>().filter {
            it != literal
        }.map {
            it.contents
        }.toSet()
    }

    companion object {
        val INSTANCE = ArrayValuesDuplicateFinder()
    }
}
