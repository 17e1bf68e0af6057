/*
 * Renders template text: the code is parsed into tokens, and each render joins the tokens' strings
 * produced against a TemplateContext. That context holds the caller's variables and a fixed map of
 * named mutators, which it applies to a value in order. Date handling shares one UTC pattern:
 * CURRENT_TIME is written in it, and the "format" mutator parses a value in it and reprints the
 * value in another pattern.
 */
package com.selvotec.plugin.common.templates

import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespaceWithoutFirstSlash
import com.selvotec.plugin.common.templates.parser.Parser
import com.selvotec.plugin.common.templates.parser.tokens.Token
import com.lorlalin.plugin_pack.strings.fromCamelToKebabCase
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase
import com.lorlalin.plugin_pack.strings.fromSnakeToCamelCase
import com.lorlalin.plugin_pack.strings.fromSnakeToLowerCamelCase
import com.lorlalin.plugin_pack.strings.pluralize
import com.lorlalin.plugin_pack.strings.singularize
import java.text.SimpleDateFormat
import java.util.TimeZone

class Template(code: String) {

    /**
     * Parsing waits until the first getText call, and the result is reused by every later call, so
     * a parse error is thrown from getText rather than from the constructor.
     */
    private val tokens: List<Token> by lazy { Parser(code).parse() }

    fun getText(variables: Map<String, String>): String {
        // Each call builds a new context, so variables from one render do not carry into the next.
        val context = TemplateContext(variables, mutators = defaultMutators)
        return tokens.joinToString("") { it.getString(context) }
    }

    companion object {
        private val utcTimeZone = TimeZone.getTimeZone("UTC")

        /**
         * Both the shared format and each per-call format use UTC, so parsing and reformatting
         * cannot shift the time by a local offset.
         */
        private fun createDateFormat(format: String) = SimpleDateFormat(format).apply { timeZone = utcTimeZone }

        val dateFormat: SimpleDateFormat = createDateFormat("yyyy-MM-dd HH:mm:ss")

        /**
         * Each mutator takes the current value and the optional argument. convertToClassName
         * replaces every non-word character with the argument, or "_" without one, then strips
         * leading spaces and underscores, so "my-file.v2" becomes "my_file_v2".
         */
        private val defaultMutators = mapOf<String, (String, String?) -> String>(
            "upperCase" to { value, _ -> value.uppercase() },
            "lowerCase" to { value, _ -> value.lowercase() },
            // With an argument, strips the given characters instead of whitespace
            "trim" to { value, chars -> if (chars != null) value.trim { it in chars } else value.trim() },
            "trimStart" to { value, chars -> if (chars != null) value.trimStart { it in chars } else value.trimStart() },
            "trimEnd" to { value, chars -> if (chars != null) value.trimEnd { it in chars } else value.trimEnd() },
            "format" to { value, format ->
                if (format != null) {
                    // The value must match the "yyyy-MM-dd HH:mm:ss" pattern, or parse throws;
                    // with the argument "yyyy" only the year is kept.
                    createDateFormat(format).format(dateFormat.parse(value))
                } else {
                    value
                }
            },
            "snakeCase" to { value, _ -> fromCamelToSnakeCase(value) },
            "kebabCase" to { value, _ -> fromCamelToKebabCase(value) },
            "upperCamelCase" to { value, _ -> fromSnakeToCamelCase(value) },
            "lowerCamelCase" to { value, _ -> fromSnakeToLowerCamelCase(value) },
            "className" to { value, _ -> value.getClassNameFromFqn() },
            "namespace" to { value, _ -> value.getNamespaceFromFqn().getNormalizedNamespaceWithoutFirstSlash() },
            "singular" to { value, _ -> value.singularize() },
            "plural" to { value, _ -> value.pluralize() },
            "namespaceString" to { value, _ ->
                val namespace = value.getNamespaceFromFqn().getNormalizedNamespaceWithoutFirstSlash()
                // The declaration is wrapped in newlines, and a name with no namespace part yields
                // an empty string, so no empty declaration is emitted.
                if (namespace.isNotEmpty()) "\nnamespace $namespace;\n" else ""
            },
            "useClassString" to { value, _ ->
                val normalizedFqn = value.getNormalizedNamespaceWithoutFirstSlash()
                if (normalizedFqn.isNotEmpty()) "use $normalizedFqn;\n" else ""
            },
            // Argument is "from,to"; anything else leaves the value unchanged
            "replace" to { value, replace ->
                if (replace == null) {
                    value
                } else {
                    val parts = replace.split(",")
                    // The argument is split at every comma, so "a,b" turns each "a" into "b",
                    // while "a,b,c" or "a" leaves the value unchanged.
                    if (parts.size == 2) value.replace(parts[0], parts[1]) else value
                }
            },
            "convertToClassName" to { value, replaceSymbol ->
                value
                    .replace("\\W".toRegex(), replaceSymbol ?: "_")
                    .trimStart(' ', '_')
            }
        )
    }
}
