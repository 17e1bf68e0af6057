/*
 * Checks view names with an optional "namespace::" prefix and splits them into a ViewFile; both
 * paths change delimiters to dots and share one pattern.
 */
package com.selvotec.plugin.generation.ui.validators

import com.selvotec.plugin.extension.settings.modules.views.models.ViewFile
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import kotlin.text.Regex

/**
 * Checks view name, returns view name and its namespace
 * @see ViewFile
 */
class ViewNameWithNamespaceValidator : ValueValidator {

    override fun validate(value: String) = when {
        !check(value) -> "Invalid view name"
        else -> null
    }

    fun getViewFileFromString(value: String): ViewFile? {
        val result = viewNamePattern.find(value.changeAllDelimitersTo('.')) ?: return null
        // For "mail::emails.welcome", group 2 is "emails.welcome" and group 1 "mail::" becomes
        // "mail"; with no prefix, group 1 is empty.
        return ViewFile(result.groupValues[2], result.groupValues[1].removeSuffix("::"))
    }

    fun check(value: String) = value.changeAllDelimitersTo('.').let { viewNamePattern.matches(it) }

    private val viewNamePattern = Regex("^([a-zA-Z0-9_-]+::)?([.a-zA-Z0-9_-]+)$")

    companion object {
        val INSTANCE = ViewNameWithNamespaceValidator()
    }
}
