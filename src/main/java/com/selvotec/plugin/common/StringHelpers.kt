/*
 * Helpers for backslash-separated qualified names and related text: they split a name into class
 * name and namespace, turn class names into view, table and relation-field names, validate names,
 * and split or shorten strings. Every function is a stateless top-level extension or function.
 * They share the private map and regexes at the end of the file, which are built once and only
 * read.
 */
package com.selvotec.plugin.common

import com.selvotec.plugin.common.classNames.Fqn
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.strings.addPrefix
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.strings.decapitalize
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase
import com.lorlalin.plugin_pack.strings.pluralize
import com.lorlalin.plugin_pack.strings.singularize

fun isPrimitive(type: String) = primitiveTypes.containsKey(type)
val Fqn.isPrimitive get() = primitiveTypes.containsKey(this.value)
val String.isMixed get() = this == "\\mixed"
fun String.isNull() = this == "\\null"

fun String.getFirstWord() = lettersRegex.find(this)?.value ?: ""
/**
 * The last word-character run is kept only when the string ends with it, so "a.bcd" gives "bcd"
 * and "abc." gives null.
 */
val String.lastWord get() = lettersRegex.findAll(this).lastOrNull()?.value?.nullize()?.takeIf { this.endsWith(it) }

fun String.getClassNameFromFqn(): String {
    val namespaceIndex = this.lastIndexOf('\\')
    return if (namespaceIndex != -1) this.substring(namespaceIndex + 1) else this
}

fun String.getNamespaceFromFqn(): String {
    val namespaceIndex = this.lastIndexOf('\\')
    // Gives "" when there is no backslash; for "\App\Models\User" the text before the last
    // backslash, "\App\Models", is then normalized.
    return if (namespaceIndex != -1) this.substring(0, namespaceIndex).getNormalizedNamespace() else ""
}

fun String.getNormalizedNamespace() = when {
    // Trailing backslashes are trimmed and doubled backslashes collapsed to one; an empty string
    // is returned unchanged.
    this.isNotEmpty() -> this.addPrefix('\\').trimEnd('\\').prepareFqn()
    else -> this
}

fun String.getNormalizedNamespaceWithoutFirstSlash() = this.getNormalizedNamespace().trimStart('\\')

private fun String.prepareFqn() = this.replace("\\\\", "\\")

fun String.isCorrectClassName() = classNamePattern.matches(this)
val String.isOptionalCorrectClassName get() = this.isEmpty() || classNamePattern.matches(this)
fun String.isCorrectFqn() = fqnPattern.matches(this)
val String.isOptionalCorrectFqn get() = this.isEmpty() || fqnPattern.matches(this)

/**
 * Every segment must start with an upper-case letter, underscore or high byte, and primitive map
 * keys and \mixed are rejected.
 */
fun String.looksLikeARealClassFqn() = classFqnPattern.matches(this)
        && !isPrimitive(this)
        && !this.isMixed

fun String.getViewNameFromClassName() = this
    .changeAllDelimitersTo('.')
    .split('.')
    .filter{ it.isNotEmpty() }
    .joinToString(".") {
        it.fromCamelToSnakeCase().replace('_', '-')
    }

/**
 * Only the last underscore part is pluralized, so BlogPost becomes blog_ followed by the plural of
 * post; an empty class name, as from a trailing backslash, gives "".
 */
fun String.getEloquentTableNameFromFqn(pluralize: Boolean = true): String {
    val className = this.getClassNameFromFqn()
    if (className.isEmpty()) return ""

    val parts = className
        .fromCamelToSnakeCase()
        .split('_')
        .toMutableList()

    if (pluralize) parts[parts.lastIndex] = parts.last().pluralize()
    return parts.joinToString("_")
}

fun Fqn.getEloquentRelationFieldNameFromFqn(): String {
    if (this.className.isEmpty()) return ""
    return "${this.className.fromCamelToSnakeCase()}_id"
}

/**
 * Splits on underscores and pluralizes only the last part; getFieldNameFromTable below reverses
 * this with singularize.
 */
fun String.getTableNameFromField(): String {
    val parts = this.split('_').toMutableList()
    parts[parts.lastIndex] = parts.last().pluralize()

    return parts.joinToString("_")
}

fun String.getFieldNameFromTable(): String {
    val parts = this.split('_').toMutableList()
    parts[parts.lastIndex] = parts.last().singularize()

    return parts.joinToString("_")
}

/**
 * Builds every proper dotted prefix: "a.b.c" drops "c", maps to [["a."],["b."]], and the reduce
 * appends acc.last() + "b.", giving ["a.", "a.b."]; a key with no dot gives an empty list.
 */
fun getAllCompletionsKeys(key: String): List<String> {
    val list: List<String> = key.split(".").dropLast(1)
    if (list.isEmpty()) return list

    return list
        .map { listOf("$it.") }
        .reduce { acc, it -> acc + it.map { acc.last() + it}
    }
}

/**
 * Names after a colon are normalized: two leading capitals lower-case the whole name (":ID" to
 * "id"), otherwise only the first letter changes; duplicates are dropped after normalizing.
 */
fun String.collectTranslationParameters() = Regex(":([a-zA-Z_]+)")
    .findAll(this)
    .map { it.groupValues[1] }
    .map { if (it.length > 1)
        if (it[0].isUpperCase() && it[1].isUpperCase()) it.lowercase()
        else it.decapitalize()
    else it.lowercase() }
    .distinct()
    .toList()

/**
 * Newlines are escaped before the length check, so each one counts as two characters toward the
 * threshold.
 */
fun String.getValuePresentation(threshold: Int = 35): String {
    val it = this.replace("\n", "\\n")
    return if (it.length > threshold) {
        it.substring(0, threshold) + "..."
    } else {
        it
    }
}

fun String.isValidPhpIdentifier(): Boolean = """^[\p{L}_][\p{L}\p{N}_]*$""".toRegex().matches(this)

/**
 * A backslash directly before the delimiter escapes it: "a\,b,c" split on "," gives ["a,b", "c"];
 * a trailing delimiter yields a final empty entry.
 */
fun String.getDelimitedListWithEscaping(delimiter: String): List<String> {
    if (this.isEmpty()) return emptyList()
    if (delimiter.isEmpty()) return listOf(this)

    val result = mutableListOf<String>()
    val current = StringBuilder()

    var i = 0
    while (i < this.length) {
        val next = this.length - i - 1
        // next >= 1 ensures at least one character follows the backslash; a backslash before
        // anything else is copied as is.
        if (next >= 1 && this[i] == '\\' && this.substring(i + 1).startsWith(delimiter)) {
            current.append(delimiter)
            i += 1 + delimiter.length
        } else if (this.substring(i).startsWith(delimiter)) {
            result.add(current.toString())
            current.clear()
            i += delimiter.length
        } else {
            current.append(this[i++])
        }
    }

    result.add(current.toString())

    return result
}

/**
 * Keys are backslash-prefixed type names; only the keys are read here, the literal values are not.
 */
private val primitiveTypes = mapOf(
    "\\array" to "[]",
    "\\string" to "''",
    "\\int" to "0",
    "\\integer" to "0",
    "\\number" to "0",
    "\\bool" to "true",
    "\\boolean" to "true",
    "\\true" to "true",
    "\\false" to "false",
    "\\float" to "0.0",
    "\\double" to "0.0",
)

private val lettersRegex = Regex("\\w+")

// Single PHP class name: letter, underscore or byte 0x80-0xff, then also digits
private val classNamePattern = Regex("^[a-zA-Z_\\x80-\\xff][a-zA-Z0-9_\\x80-\\xff]*$")

// Backslash-separated PHP name with an optional leading backslash
private val fqnPattern = Regex("^\\\\?\\\\?([a-zA-Z_\\x80-\\xff][a-zA-Z0-9_\\x80-\\xff]*\\\\\\\\?)*[a-zA-Z_\\x80-\\xff][a-zA-Z0-9_\\x80-\\xff]*$")

// Like fqnPattern, but every segment must start with an upper-case letter, underscore or byte 0x80-0xff
private val classFqnPattern = Regex("^\\\\?\\\\?([A-Z_\\x80-\\xff][a-zA-Z0-9_\\x80-\\xff]*\\\\\\\\?)*[A-Z_\\x80-\\xff][a-zA-Z0-9_\\x80-\\xff]*$")
