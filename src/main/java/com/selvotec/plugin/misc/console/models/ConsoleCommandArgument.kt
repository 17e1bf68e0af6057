/*
 * Builds a command argument description from either a signature string or a PHP array literal,
 * through the two companion factories, since the constructor is private. Both paths yield a name,
 * whether the argument is optional, and an optional default and comment. The string path splits
 * off a trailing comment and reads a marker after the name. The array path reads fixed positions
 * and decides optionality from the class constants referenced in the mode element.
 */
package com.selvotec.plugin.misc.console.models

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ClassConstantReference
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getValues

class ConsoleCommandArgument private constructor(
    val name: String,
    val optional: Boolean,
    val defaultValue: String? = null,
    val comment: String? = null,
) {
    companion object {
        fun createFromString(s: String): ConsoleCommandArgument? {
            // Splits at the first colon: "user=admin : The user" gives "user=admin" and comment
            // "The user", and any later colons stay in the comment. Without a colon the comment is
            // null.
            val (clearedString, comment) = s.indexOf(':')
                .takeIf { it != -1 }
                ?.let { s.substring(0, it).trim() to s.substring(it + 1).trim() }
                ?: (s.trim() to null)

            // Group 1 is a name of word characters and hyphens, and group 2 is the rest after any
            // spaces. A string that does not start with such a name yields null.
            val result = """^([\w-]+)\s*(.*)$""".toRegex().matchEntire(clearedString)
                ?: return null

            val additionalString = result.groupValues[2]
            if (additionalString.isEmpty()) {
                return ConsoleCommandArgument(result.groupValues[1], false, comment = comment)
            }

            if (additionalString.startsWith("?")) {
                return ConsoleCommandArgument(result.groupValues[1], true, comment = comment)
            }

            // "user=admin" has group 2 "=admin", giving an optional argument with default "admin".
            if (additionalString.startsWith("=")) {
                return ConsoleCommandArgument(result.groupValues[1], true, additionalString.substring(1).trim(), comment = comment)
            }

            // unknown type, can't parse
            return ConsoleCommandArgument(result.groupValues[1], false, comment = comment)
        }

        fun createFromArray(arrayCreation: ArrayCreationExpression): ConsoleCommandArgument? {
            val values = arrayCreation.getValues()

            if (values.isEmpty()) {
                return null
            }

            // Index 0 is the name, 1 the mode, 2 the comment and 3 the default. A name that is not
            // a static string rejects the whole entry, while a missing mode counts as optional.
            val name = values[0].getStaticStringValue() ?: return null
            val optional = getOptionalFromPsiElement(values.getOrNull(1))
            val defaultValue = values.getOrNull(3)?.let { it.getStaticStringValue() }
            val comment = values.getOrNull(2)?.let { it.getStaticStringValue() }

            return ConsoleCommandArgument(name, optional, defaultValue, comment)
        }

        private fun getOptionalFromPsiElement(element: PsiElement?): Boolean {
            if (element == null) {
                return true
            }

            // Every class constant reference inside the mode is gathered, so combined flags such
            // as REQUIRED | IS_ARRAY are seen. OPTIONAL is checked before REQUIRED and wins if
            // both appear.
            val constants = PsiTreeUtil.collectElementsOfType(element, ClassConstantReference::class.java)
                .mapNotNull { it.name?.lowercase() }

            if (constants.isEmpty()) {
                return true // can't define option, treating like optional
            }
            if (constants.contains("optional")) {
                return true // optional argument
            }
            if (constants.contains("required")) {
                return false // expecting value required for argument
            }
            return true // treating like optional
        }
    }
}
