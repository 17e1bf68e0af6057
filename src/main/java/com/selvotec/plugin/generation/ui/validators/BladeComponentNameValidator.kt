/*
 * Checks a value as either a class FQN or a component tag name, and rejects it only when both
 * checks fail.
 */
package com.selvotec.plugin.generation.ui.validators

import com.selvotec.plugin.common.isCorrectFqn
import com.lorlalin.plugin_pack.strings.isCorrectFileName

/**
 * Checks class fqn or blade component name
 */
class BladeComponentNameValidator : ValueValidator {

    override fun validate(value: String) = when {
        !value.isCorrectFqn() && !value.isCorrectFileName() -> "It is not a class or component tag name"
        else -> null
    }

    companion object {
        /**
         * Shared instance, reusable because the validator holds no state.
         */
        val INSTANCE = BladeComponentNameValidator()
    }
}
