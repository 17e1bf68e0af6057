/*
 * Derives a field's type flags from the type names declared on a PHPDoc property. The names keep
 * their original case for stringTypes and the date check, and are lowercased for every other
 * check.
 */
package com.selvotec.plugin.eloquent.meta.field

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty
import com.selvotec.plugin.eloquent.EloquentInfo

class EloquentPhpDocPropertyFieldType(property: PhpDocProperty) : EloquentFieldType() {
    /**
     * Only one leading backslash is removed, giving the form of the name used in the date lookup.
     */
    private val types = property.type.types.map { it.removePrefix("\\") }.toSet()
    private val lowerCasedTypes by lazy { types.map { it.lowercase() }.toSet() }

    override val stringTypes: Set<String> get() = types

    override val isDate: Boolean get() = types.any { EloquentInfo.dateTypes.contains(it) }
    override val isNullable: Boolean get() = lowerCasedTypes.contains("null")
    override val isString: Boolean get() = lowerCasedTypes.contains("string")
    override val isFloat: Boolean get() = lowerCasedTypes.contains("float") || lowerCasedTypes.contains("double")
    override val isBoolean: Boolean get() = lowerCasedTypes.contains("bool") || lowerCasedTypes.contains("boolean") ||
            lowerCasedTypes.contains("true") || lowerCasedTypes.contains("false")
    override val isInt: Boolean get() = lowerCasedTypes.contains("int") || lowerCasedTypes.contains("integer")
    /**
     * A union that holds both float and string counts as decimal, matching the database mapping;
     * isFloat and isString are then true as well.
     */
    override val isDecimal: Boolean get() = lowerCasedTypes.contains("float") && lowerCasedTypes.contains("string")
    override val isArray: Boolean get() = lowerCasedTypes.contains("array")
}
