/*
 * Matches strings against a pattern word by word. Both are split into lowercase alphanumeric
 * words, and each pattern word must be a prefix of some later word of the candidate, in pattern
 * order. create yields null for a pattern with no words.
 */
package com.lorlalin.plugin_pack.strings

import java.util.Locale

class StringFuzzySearch private constructor(
        private val parts: List<String>
) {
    companion object {
        fun create(pattern: String): StringFuzzySearch? {
            val parts = splitStringIntoParts(pattern) ?: return null
            return StringFuzzySearch(parts)
        }

        private fun splitStringIntoParts(pattern: String): List<String>? {
            // Non-alphanumerics become separators, and the result is null when no word remains, as
            // for "--".
            return pattern.replace(Regex("[^A-Za-z0-9]"), " ")
                    .split(' ')
                    .filter { it.isNotEmpty() }
                    .flatMap {
                        it.fromCamelToKebabCase()
                                .split('-')
                    }
                    .map { it.lowercase(Locale.ROOT) }
                    .filter { it.isNotEmpty() }
                    .takeIf { it.isNotEmpty() }
        }
    }

    fun matches(s: String): Boolean {
        val stringParts = splitStringIntoParts(s) ?: return false
        var currentIndex = 0
        var found = false
        // Example: pattern parts [get, val] against "get_value" give [get, value]: get hits index
        // 0 and val prefixes value, so the result is true. Against "value_get", get hits index 1
        // and val then finds nothing, so the result is false.
        for (part in parts) {
            if (stringParts.size <= currentIndex) {
                return false
            }
            found = false
            while (currentIndex < stringParts.size) {
                if (stringParts[currentIndex].startsWith(part)) {
                    found = true
                    currentIndex++
                    break
                }
                currentIndex++
            }
        }
        return found
    }
}
