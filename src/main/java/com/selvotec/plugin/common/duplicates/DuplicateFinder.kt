/*
 * Defines how to find texts already present beside a completion target. Both methods have
 * defaults, so an implementation overrides only what it needs.
 */
package com.selvotec.plugin.common.duplicates

import com.intellij.openapi.util.TextRange
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.common.completion.CompletionTarget
import com.selvotec.plugin.common.completion.targets.PhpStringLiteralTarget

interface DuplicateFinder {
    /**
     * Wraps a bare literal as a target and delegates with no range.
     */
    fun findDuplicates(literal: StringLiteralExpression): Set<String> {
        return findDuplicates(PhpStringLiteralTarget(literal), null)
    }

    /**
     * The default reports no duplicates.
     */
    fun findDuplicates(target: CompletionTarget, range: TextRange? = null): Set<String> {
        return emptySet()
    }
}
