/*
 * Exception for failed code generation that carries a message for the user and an optional title,
 * and prefixes that message in its base text.
 */
package com.selvotec.plugin.generation.classFactories

import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage

class CodeGenerationFailed(
    override val userMessage: String,
    override val title: String = ""
) : ExceptionWithTitleAndUserMessage("Could not generate the code: $userMessage") {
    companion object {
        /**
         * Uses a generic user message, with only the title given by the caller.
         */
        fun somethingWentWrong(title: String = ""): CodeGenerationFailed {
            return CodeGenerationFailed("Something went wrong", title)
        }
    }
}
