/*
 * Checks a class FQN after changing all its delimiters to backslashes, and returns an error
 * message or null when it is valid.
 */
package com.selvotec.plugin.generation.ui.validators

import com.selvotec.plugin.common.isCorrectFqn
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo

/**
 * Checks fqn of classes
 */
class ClassFqnValidator : ValueValidator {

    override fun validate(value: String) = when {
        !value.changeAllDelimitersTo('\\').isCorrectFqn() -> "Invalid class name"
        else -> null
    }

    companion object {
        val INSTANCE = ClassFqnValidator()
    }
}
