/*
 * Wraps a completion target's element and a text range as a CSS class-or-id reference.
 */
package com.selvotec.plugin.css

import com.intellij.openapi.util.TextRange
import com.intellij.psi.css.resolve.CssClassOrIdReference
import com.selvotec.plugin.common.completion.CompletionTarget

class CssClassLiteralReference(target: CompletionTarget, range: TextRange) : CssClassOrIdReference(
    target.element, range){

    /**
     * Always false, so this reference is treated as a class, never an id.
     */
    override fun isId(): Boolean {
        return false
    }
}
