/*
 * Adapts a PHP array hash entry such as 'field' => 'rules' to KeyValueElement. Its key and value
 * are passed through, and the entry itself serves as selfElement.
 */
package com.selvotec.plugin.validation

import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.PhpPsiElement

internal data class ArrayHashElementWrapper(
    val arrayHashElement: ArrayHashElement
) : KeyValueElement {
    override val selfElement: PhpPsiElement
        get() = arrayHashElement

    override val key: PhpPsiElement?
        get() = arrayHashElement.key

    override val value: PhpPsiElement?
        get() = arrayHashElement.value
}
