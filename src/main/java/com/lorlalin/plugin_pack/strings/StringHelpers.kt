package com.lorlalin.plugin_pack.strings

// Helpers for names, paths and settings values; many come both as an extension, `s.name()`, and as a function, `name(s)`.

//region Case

fun String.capitalize(): String = replaceFirstChar { it.uppercaseChar() }

@JvmName("capitalizeOf")
fun capitalize(s: String): String = s.capitalize()

fun String.decapitalize(): String = replaceFirstChar { it.lowercaseChar() }

@JvmName("decapitalizeOf")
fun decapitalize(s: String): String = s.decapitalize()

/** Like Laravel's Str::snake(): "UserPost" -> "user_post", "HTMLPage" -> "h_t_m_l_page". */
fun String.fromCamelToSnakeCase(): String = separateWordsBy('_')

@JvmName("fromCamelToSnakeCaseOf")
fun fromCamelToSnakeCase(s: String): String = s.fromCamelToSnakeCase()

/** Like Laravel's Str::kebab(): "UserPost" -> "user-post". */
fun String.fromCamelToKebabCase(): String = separateWordsBy('-')

@JvmName("fromCamelToKebabCaseOf")
fun fromCamelToKebabCase(s: String): String = s.fromCamelToKebabCase()

private fun String.separateWordsBy(delimiter: Char): String =
    replace(upperCaseBoundary, delimiter.toString()).lowercase()

/** "user_post" -> "UserPost" (upper camel case); other characters are kept as they are. */
fun String.fromSnakeToCamelCase(): String = split('_').joinToString("") { it.capitalize() }

@JvmName("fromSnakeToCamelCaseOf")
fun fromSnakeToCamelCase(s: String): String = s.fromSnakeToCamelCase()

/** "where_user_id" -> "whereUserId". */
fun String.fromSnakeToLowerCamelCase(): String = fromSnakeToCamelCase().decapitalize()

@JvmName("fromSnakeToLowerCamelCaseOf")
fun fromSnakeToLowerCamelCase(s: String): String = s.fromSnakeToLowerCamelCase()

/** "view-any" -> "viewAny". */
fun String.fromKebabToLowerCamelCase(): String = split('-').joinToString("") { it.capitalize() }.decapitalize()

/** "UserPostPolicy" -> ["User", "Post", "Policy"]. */
fun String.separateByCase(): List<String> = split(upperCaseBoundary).filter { it.isNotEmpty() }

private val upperCaseBoundary = Regex("(?<=.)(?=[A-Z])")

//endregion

//region Inflection

fun String.pluralize(): String = Inflector.INSTANCE.pluralize(this)

fun String.singularize(): String = Inflector.INSTANCE.singularize(this)

@JvmName("singularizeOf")
fun singularize(s: String): String = s.singularize()

//endregion

//region Affixes

/** Adds [prefix] unless the string already starts with it. */
fun String.addPrefix(prefix: String): String = if (startsWith(prefix)) this else prefix + this

fun String.addPrefix(prefix: Char): String = if (startsWith(prefix)) this else prefix + this

/** Adds [suffix] unless the string already ends with it. */
fun String.addSuffix(suffix: String): String = if (endsWith(suffix)) this else this + suffix

fun String.addSuffix(suffix: Char): String = if (endsWith(suffix)) this else this + suffix

/** Appends [suffix] to a non-empty string; an empty string stays empty. */
fun String.addIfNotEmpty(suffix: String): String = if (isEmpty()) this else this + suffix

@JvmName("addIfNotEmptyOf")
fun addIfNotEmpty(s: String, suffix: String): String = s.addIfNotEmpty(suffix)

/** Prepends [prefix] to a non-empty string; an empty string stays empty. */
fun String.prependIfNotEmpty(prefix: String): String = if (isEmpty()) this else prefix + this

@JvmName("prependIfNotEmptyOf")
fun prependIfNotEmpty(s: String, prefix: String): String = s.prependIfNotEmpty(prefix)

/** Wraps a non-empty string into [prefix] and [suffix]; an empty string stays empty. */
fun String.decorateIfNotEmpty(prefix: String, suffix: String): String = if (isEmpty()) this else prefix + this + suffix

/** Word-wraps every line to at most [limit] chars (longer words stay whole), joining the lines with [newLine]. */
fun String.addNewLineByLimit(limit: Int, newLine: String = "\n"): String = lines().joinToString(newLine) { line ->
    val result = StringBuilder()
    var lineLength = 0
    for (word in line.split(' ')) {
        if (lineLength > 0 && lineLength + 1 + word.length > limit) {
            result.append(newLine)
            lineLength = 0
        } else if (lineLength > 0) {
            result.append(' ')
            lineLength++
        }
        result.append(word)
        lineLength += word.length
    }
    result.toString()
}

//endregion

//region Substrings

/** Everything after the last [delimiter], or the whole string when there is none. */
fun String.getAllAfter(delimiter: Char): String = substringAfterLast(delimiter)

fun String.getAllAfter(delimiter: String): String = substringAfterLast(delimiter)

@JvmName("getAllAfterOf")
fun getAllAfter(s: String, delimiter: String): String = s.getAllAfter(delimiter)

/** Everything before the first [delimiter], or the whole string when there is none. */
fun String.getAllBefore(delimiter: Char): String = substringBefore(delimiter)

fun String.getAllBefore(delimiter: String): String = substringBefore(delimiter)

@JvmName("getAllBeforeOf")
fun getAllBefore(s: String, delimiter: String): String = s.getAllBefore(delimiter)

/** Everything before the last [delimiter] followed by [suffix], or "" when there is no [delimiter]. */
fun getAllBeforeWithSuffixIfExists(s: String, delimiter: Char, suffix: String): String =
    if (delimiter in s) s.substringBeforeLast(delimiter) + suffix else ""

/** Splits at the first [delimiter]: "a.b.c" -> ("a", "b.c"); null when there is no [delimiter]. */
fun String.getDelimitedByFirst(delimiter: Char): Pair<String, String>? {
    val index = indexOf(delimiter)
    return if (index < 0) null else substring(0, index) to substring(index + 1)
}

/** Shortens the string to [limit] chars by replacing its middle with an ellipsis. */
fun String.cutFromCenter(limit: Int): String {
    if (length <= limit) return this
    val kept = (limit - 1).coerceAtLeast(0)
    return take(kept - kept / 2) + "\u2026" + takeLast(kept / 2)
}

@JvmName("cutFromCenterOf")
fun cutFromCenter(s: String, limit: Int): String = s.cutFromCenter(limit)

//endregion

//region Lists

/** Splits a settings value like "php;sail" into trimmed, non-empty items. */
fun String.toListByDelimiter(delimiter: Char = ';'): List<String> =
    split(delimiter).map { it.trim() }.filter { it.isNotEmpty() }

fun String.toSetByDelimiter(delimiter: Char = ';'): Set<String> = toListByDelimiter(delimiter).toSet()

/** Joins the items with [delimiter], escaping it (and backslashes) with a backslash; reversed by [splitDelimited]. */
fun Iterable<String>.joinDelimited(delimiter: Char): String =
    joinToString(delimiter.toString()) { it.replace("\\", "\\\\").replace("$delimiter", "\\$delimiter") }

/** Splits a string made by [joinDelimited], un-escaping the items. */
fun String.splitDelimited(delimiter: Char): List<String> {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var escaped = false
    for (c in this) {
        when {
            escaped -> { current.append(c); escaped = false }
            c == '\\' -> escaped = true
            c == delimiter -> { result.add(current.toString()); current.clear() }
            else -> current.append(c)
        }
    }
    result.add(current.toString())
    return result
}

/** Replaces both path delimiters, '/' and '\', with [delimiter]; dots are kept. */
fun String.changeAllDelimitersTo(delimiter: Char): String = replace('/', delimiter).replace('\\', delimiter)

/** Splits a settings value holding several ';'-separated directories. */
fun String.directorySplit(): List<String> = toListByDelimiter(';')

//endregion

//region Paths

/** Trims whitespace and leading/trailing slashes and backslashes: " /app/Models/ " -> "app/Models". */
fun String.clearFileName(): String = trim { it.isWhitespace() || it == '/' || it == '\\' }

@JvmName("clearFileNameOf")
fun clearFileName(s: String): String = s.clearFileName()

/** Like PHP dirname(): drops the last [levels] path segments; "" when nothing is left. */
fun String.getDirName(levels: Int = 1): String {
    var result = this
    repeat(levels) { result = result.trimEnd('/').substringBeforeLast('/', "") }
    return result
}

@JvmName("getDirNameOf")
fun getDirName(path: String, levels: Int = 1): String = path.getDirName(levels)

fun getFileNameFromPath(path: String): String = path.replace('\\', '/').trimEnd('/').substringAfterLast('/')

/** Resolves "." and ".." segments, backslashes and duplicate slashes: "a/b/../c//./d/" -> "a/c/d". */
fun String.getParsedFilePath(): String {
    val parts = ArrayList<String>()
    for (part in replace('\\', '/').split('/')) {
        when {
            part.isEmpty() || part == "." -> continue
            part == ".." && parts.isNotEmpty() && parts.last() != ".." -> parts.removeAt(parts.lastIndex)
            else -> parts.add(part)
        }
    }
    return parts.joinToString("/")
}

@JvmName("getParsedFilePathOf")
fun getParsedFilePath(path: String): String = path.getParsedFilePath()

/** Normalizes a directory path typed by the user: "./app\Modules/" -> "app/Modules". */
fun normalizeFilePath(path: String): String = path.trim().getParsedFilePath()

//endregion

//region Checks

/** A relative directory path: letters, digits, '_', '-', '.' and slashes, with at least one letter or digit. */
fun String.isCorrectDirectory(): Boolean = directoryPattern.matches(this) && any { it.isLetterOrDigit() }

fun isOptionalCorrectDirectory(path: String): Boolean = path.isEmpty() || path.isCorrectDirectory()

/** A single file name without slashes: letters, digits, '_', '-' and '.', with at least one letter or digit. */
fun String.isCorrectFileName(): Boolean = fileNamePattern.matches(this) && any { it.isLetterOrDigit() }

/** Only ASCII letters and digits (true for ""). */
fun String.isOnlyAlphaNumeric(): Boolean = all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' }

private val directoryPattern = Regex("[\\p{L}\\p{N}_\\-./\\\\]+")
private val fileNamePattern = Regex("[\\p{L}\\p{N}_\\-.]+")

//endregion

//region Misc

fun escapeHtml(s: String): String = s
    .replace("&", "&amp;")
    .replace("<", "&lt;")
    .replace(">", "&gt;")
    .replace("\"", "&quot;")
    .replace("'", "&#39;")

/**
 * Splits a command line into arguments at whitespace, honouring single and double quotes
 * (a backslash escapes a quote, other backslashes are kept). Null when a quote is left open.
 */
fun splitConsoleArguments(s: String): List<String>? {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var quote: Char? = null
    var inArgument = false
    var i = 0
    while (i < s.length) {
        val c = s[i]
        when {
            c == '\\' && i + 1 < s.length && (s[i + 1] == '"' || s[i + 1] == '\'') -> {
                current.append(s[++i])
                inArgument = true
            }
            quote != null -> if (c == quote) quote = null else current.append(c)
            c == '"' || c == '\'' -> {
                quote = c
                inArgument = true
            }
            c.isWhitespace() -> if (inArgument) {
                result.add(current.toString())
                current.clear()
                inArgument = false
            }
            else -> {
                current.append(c)
                inArgument = true
            }
        }
        i++
    }
    if (quote != null) return null
    if (inArgument) result.add(current.toString())
    return result
}

//endregion
