/*
 * Resolves help topic IDs to web URLs through Help.parseHelpId; unknown prefixes give null.
 */
package com.selvotec.plugin.extension.help

import com.intellij.openapi.help.WebHelpProvider

class HelpProvider : WebHelpProvider() {
    override fun getHelpPageUrl(helpTopicId: String): String? {
        return Help.parseHelpId(helpTopicId)
    }
}
