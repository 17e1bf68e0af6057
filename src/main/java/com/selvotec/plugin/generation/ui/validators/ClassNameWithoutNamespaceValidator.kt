/*
 * Checks a class name without namespace: delimiters are changed to backslashes first, then
 * isCorrectClassName decides whether an error message or null is returned.
 */
package com.selvotec.plugin.generation.ui.validators

import com.selvotec.plugin.common.isCorrectClassName
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo

/**
 * Checks class names
 */
class ClassNameWithoutNamespaceValidator : ValueValidator {

    override fun validate(value: String) = when {
        !value.changeAllDelimitersTo('\\').isCorrectClassName() -> "Invalid class name"
        else -> null
    }

    companion object {
        val INSTANCE = ClassNameWithoutNamespaceValidator()
    }
}
