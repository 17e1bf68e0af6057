/*
 * Exposes a PHP yield expression through the KeyValueElement interface, with the yield itself as
 * the element.
 */
package com.selvotec.plugin.validation

import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.PhpYield

internal data class PhpYieldWrapper(val yield: PhpYield) : KeyValueElement {
    override val selfElement: PhpPsiElement
        get() = yield
    /**
     * With fewer than two children, both key and value are null; otherwise children 0 and 1 are
     * used.
     */
    override val key get() = (if (yield.children.size >= 2) yield.children[0] else null) as PhpPsiElement?
    override val value get() = (if (yield.children.size >= 2) yield.children[1] else null) as PhpPsiElement?
}
