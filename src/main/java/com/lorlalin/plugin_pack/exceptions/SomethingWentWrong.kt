/*
 * General exception that can only be built through make because its constructor is private; its
 * technical message prefixes the user message.
 */
package com.lorlalin.plugin_pack.exceptions

class SomethingWentWrong private constructor(override val title: String, override val userMessage: String) :
    ExceptionWithTitleAndUserMessage("Something went wrong: $userMessage") {
    companion object {
        fun make(title: String, userMessage: String): SomethingWentWrong {
            return SomethingWentWrong(title, userMessage)
        }
    }
}
