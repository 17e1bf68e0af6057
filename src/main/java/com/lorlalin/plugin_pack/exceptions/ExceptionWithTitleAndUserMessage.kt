/*
 * Base class for runtime exceptions that carry a title and a user-facing message alongside the
 * technical message.
 */
package com.lorlalin.plugin_pack.exceptions

abstract class ExceptionWithTitleAndUserMessage(message: String) :
    RuntimeException(message) {
    abstract val title: String
    abstract val userMessage: String

    fun getStringMessage(defaultTitle: String): String {
        // An empty title falls back to defaultTitle, so '' with 'Error' yields 'Error: ' followed
        // by userMessage.
        val caption = title.ifEmpty { defaultTitle }
        return "$caption: $userMessage"
    }
}
