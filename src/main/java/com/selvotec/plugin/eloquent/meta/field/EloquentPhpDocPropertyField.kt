/*
 * Wraps a PHPDoc property as a model field and uses that property as its PSI element.
 */
package com.selvotec.plugin.eloquent.meta.field

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty
import com.jetbrains.php.lang.psi.elements.PhpNamedElement

class EloquentPhpDocPropertyField(name: String, private val property: PhpDocProperty) : EloquentField(name) {
    override val psiElement: PhpNamedElement
        get() = property

    /**
     * True only when the next PSI sibling's text is exactly "attribute"; with no sibling it is
     * false.
     */
    override val isAttribute: Boolean
        get() = property.nextPsiSibling?.text == "attribute"

    override val type: EloquentPhpDocPropertyFieldType by lazy { EloquentPhpDocPropertyFieldType(property) }
}
