/*
 * Builds prefixed help topic IDs and turns them back into documentation URLs; e.g. "routes" maps
 * to a URL ending in "/routes".
 */
package com.selvotec.plugin.extension.help

object Help {
    fun getHelpId(helpString: String): String {
        return "com.selvotec.plugin.$helpString"
    }

    fun parseHelpId(helpTopicId: String): String? {
        if (!helpTopicId.startsWith("com.selvotec.plugin.")) {
            return null
        }
        return "https://docs.example/help/" + helpTopicId.removePrefix("com.selvotec.plugin.")
    }
}
