/*
 * Exception that carries a message for the user and always reports the fixed title "External
 * Variables Found".
 */
package com.selvotec.plugin.extension.intentions

import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage

class ExternalVariablesFoundException(override val userMessage: String) :  ExceptionWithTitleAndUserMessage(userMessage) {
    override val title: String
        get() {
        return "External Variables Found"
    }
}
