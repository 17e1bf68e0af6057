/*
 * Collects the string literals passed as the other arguments in the same argument list as the
 * completion target.
 */
package com.selvotec.plugin.common.duplicates

import com.intellij.openapi.util.TextRange
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionTarget

class ParameterListDuplicateFinder : DuplicateFinder {
    override fun findDuplicates(target: CompletionTarget, range: TextRange?): Set<String> {
        val literal = target.element

        // A target whose parent is not a parameter list gives an empty set. Only the target
        // element itself is excluded, so for f('a', 'b', 'a') with the target on the first 'a',
        // the result is {"b", "a"}.
        return ((literal.parent as? ParameterList ?: return emptySet()).parameters
            .filterIsInstance<StringLiteralExpression>().filter {
            it != literal
        }.map {
            it.contents
        }).toSet()
    }

    companion object {
        val INSTANCE = ParameterListDuplicateFinder()
    }
}
