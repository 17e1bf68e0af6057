/*
 * Base of a model field description. The name is fixed at construction, and subclasses supply the
 * optional PHP element, the attribute flag and the field type.
 */
package com.selvotec.plugin.eloquent.meta.field

import com.jetbrains.php.lang.psi.elements.PhpNamedElement

abstract class EloquentField(val name: String) {
    abstract val psiElement: PhpNamedElement?
    abstract val isAttribute: Boolean
    abstract val type: EloquentFieldType
}
