/*
 * Names a string literal's position in a PHP array and picks the lookup factory used for its
 * completions.
 */
package com.selvotec.plugin.eloquent

import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.lookups.SimpleLookupElementFactory
import com.selvotec.plugin.common.lookups.StringLiteralLookupElementFactory

enum class ArrayReferenceType {
    KEY, VALUE, KEY_VALUE;

    val lookupFactory: StringLiteralLookupElementFactory
        get() = when (this) {
            // Only VALUE uses the array-key factory; KEY and KEY_VALUE both get the simple one.
            VALUE -> ArrayKeyLookupElementFactory.INSTANCE
            else -> SimpleLookupElementFactory.INSTANCE
        }
}
