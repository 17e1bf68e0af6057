package com.selvotec.plugin.extension.intentions

import com.lorlalin.plugin_pack.exceptions.ExceptionWithTitleAndUserMessage

class ExternalVariablesFoundException(private val userMessage: String) :  ExceptionWithTitleAndUserMessage(userMessage) {
    override fun getUserMessage(): String {
        return userMessage
    }

    override fun getTitle(): String {
        return "External Variables Found"
    }
}
