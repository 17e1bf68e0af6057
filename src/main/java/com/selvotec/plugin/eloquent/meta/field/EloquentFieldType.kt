/*
 * Base for field types: subclasses supply nullability, PHP type names and one flag per kind, and
 * toString joins the names, e.g. "string, float".
 */
package com.selvotec.plugin.eloquent.meta.field

abstract class EloquentFieldType {
    abstract val isNullable: Boolean
    abstract val stringTypes: Set<String>

    override fun toString() = stringTypes.joinToString(", ")

    abstract val isDate: Boolean
    abstract val isString: Boolean
    abstract val isFloat: Boolean
    abstract val isBoolean: Boolean
    abstract val isInt: Boolean
    abstract val isArray: Boolean
    abstract val isDecimal: Boolean
}
