/*
 * Builds a command option description from a signature string or a PHP array literal through two
 * companion factories, since the constructor is private. Each result records the name, whether the
 * option takes a value, whether that value is required, and an optional default and comment. The
 * string path never marks the value as required. The array path derives both flags from the class
 * constants in its mode element.
 */
package com.selvotec.plugin.misc.console.models

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getValues
import com.lorlalin.plugin_pack.nullize

class ConsoleCommandOption private constructor(
    val name: String,
    val hasValue: Boolean,
    val valueRequired: Boolean = false,
    val defaultValue: String? = null,
    val comment: String? = null,
) {
    companion object {
        fun createFromString(s: String): ConsoleCommandOption? {
            // Same colon split as for arguments: text after the first colon is the comment, or
            // null when there is none.
            val (clearedString, comment) = s.indexOf(':')
                .takeIf { it != -1 }
                ?.let { s.substring(0, it).trim() to s.substring(it + 1).trim() }
                ?: (s.trim() to null)

            // An optional leading "word|" shortcut is dropped, group 1 is the name, group 2 is "="
            // or empty and group 3 is the rest. For example, "q|queue=default" gives name "queue",
            // "=" and "default". Leading hyphens stay in the name, since [\w-] allows them.
            val result = """^\s*(?:\w+\|)?([\w-]+)\s*(=?)(.*)$""".toRegex().matchEntire(clearedString)
                ?: return null

            val optName = result.groupValues[1]
            val additionalString = result.groupValues[2]
            if (additionalString.isEmpty()) {
                return ConsoleCommandOption(optName, false, comment = comment)
            }

            if (additionalString.startsWith("=")) {
                // A leading asterisk after "=" is stripped before trimming, so "queue=*" and
                // "queue=" reach nullize with the same empty remainder.
                val optionalDefaultString = result.groupValues[3].removePrefix("*").trim()
                return ConsoleCommandOption(optName, true, false, optionalDefaultString.nullize(), comment = comment)
            }

            // unknown type, can't parse
            return ConsoleCommandOption(optName, false, comment = comment)
        }

        fun createFromArray(arrayCreation: ArrayCreationExpression): ConsoleCommandOption? {
            val values = arrayCreation.getValues()

            if (values.isEmpty()) {
                return null
            }

            // Index 0 is the name, 2 the mode, 3 the comment and 4 the default; index 1 is not
            // read.
            val name = values[0].getStaticStringValue() ?: return null
            val (hasValue, valueRequired) = getHasValueAndRequiredFromPsiElement(values.getOrNull(2))
            val defaultValue = values.getOrNull(4)?.let { it.getStaticStringValue() }
            val comment = values.getOrNull(3)?.let { it.getStaticStringValue() }

            return ConsoleCommandOption(name, hasValue, valueRequired, defaultValue, comment)
        }

        private fun getHasValueAndRequiredFromPsiElement(element: PsiElement?): Pair<Boolean, Boolean> {
            if (element == null) {
                return true to false
            }

            // VALUE_NONE is checked first and wins over VALUE_REQUIRED. Any other constant, or a
            // missing mode, means a value may be given but is not required.
            val constants = PsiTreeUtil.collectElementsOfType(element, ClassConstantReference::class.java)
                .mapNotNull { it.name?.lowercase() }

            if (constants.isEmpty()) {
                return true to false // can't define, treating like an optional value
            }
            if (constants.contains("value_none")) {
                return false to false // no value for option
            }
            if (constants.contains("value_required")) {
                return true to true // expecting value required for option
            }
            return true to false
        }
    }
}
