package com.selvotec.plugin.helperCodeGeneration.methods

import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.helpers.getConvertedTypes
import com.selvotec.plugin.common.helpers.getStringTypes

/**
 * Maps PhpStan pseudo-types to base types the IDE understands:
 *   - string-like (`class-string<Order>`, `non-empty-string`, …) → string
 *   - int-like (`positive-int`, `int-mask`, …) → int
 *   - array-like (`list`, `non-empty-array`, …) → array
 *   - `numeric` → int|float|string
 *
 * The base name is read from the source tokens via [PhpType.typesWithParametrisedParts],
 * not only from the resolved string types.
 */

private val PSEUDO_STRING_TYPES = setOf(
    "literal-string", "class-string", "interface-string", "trait-string", "enum-string",
    "callable-string", "non-empty-string", "non-falsy-string", "truthy-string", "numeric-string",
    "lowercase-string", "uppercase-string", "non-empty-lowercase-string", "non-empty-uppercase-string",
)
private val PSEUDO_INT_TYPES = setOf(
    "positive-int", "negative-int", "non-positive-int", "non-negative-int", "non-zero-int",
    "int-mask", "int-mask-of", "int-range",
)
private val PSEUDO_ARRAY_TYPES = setOf("list", "non-empty-list", "non-empty-array")

/**
 * Type tokens for a helper-method parameter, combining the `@param` docblock types and the
 * declared type, with PhpStan pseudo-types replaced by their base types.
 *
 * Returns null when no type is found.
 */
fun Parameter.resolveHelperParameterTypes(): List<String>? {
    // Null when the parameter has no `@param` tag; only the declared type is used then.
    val docblock = docTag?.declaredType

    // Docblock types come first, and distinct() keeps the first occurrence, so docblock order wins
    // over the declared type.
    val tokens = (docblock?.getStringTypes() ?: emptyList())
        .plus(declaredType.getStringTypes())
        .distinct()

    // Raw tokens such as `class-string<Order>` keep the pseudo-type name, which the converted
    // string types may not have.
    val pseudoSources = (docblock?.typesWithParametrisedParts ?: emptySet()) + declaredType.typesWithParametrisedParts

    // An empty result becomes null, so callers can tell "no type" apart from an empty list.
    return tokens.enrichWithPhpStanTypes(pseudoSources).ifEmpty { null }
}

/**
 * Converted string types of this type, with PhpStan pseudo-types replaced by their base types.
 *
 * Each converted type is run through [mapToken] before it is turned into string types.
 */
fun PhpType.enrichedConvertedStringTypes(
    project: Project,
    phpIndex: PhpIndex = PhpIndex.getInstance(project),
    mapToken: (String) -> String = { it },
): List<String> {
    // mapToken runs on each converted type before getStringTypes, so a mapping can change which
    // tokens are later filtered as pseudo-types.
    val converted =
        getConvertedTypes(project, phpIndex).map(mapToken).getStringTypes(true)

    return converted.enrichWithPhpStanTypes(typesWithParametrisedParts)
}

private fun List<String>.enrichWithPhpStanTypes(rawSourceTokens: Collection<String>): List<String> {
    val baseTokens = rawSourceTokens.flatMap { it.addPhpStanBaseTypeFromSource() ?: emptyList() }

    // Pseudo-type tokens are dropped; their base types come from the source tokens instead.
    return filterNot { it.addPhpStanBaseTypeFromSource() != null }.plus(baseTokens).distinct()
}

private fun String.addPhpStanBaseTypeFromSource(): List<String>? {
    // A leading "#" drops the first two characters; if the rest still starts with "#" or "?", no
    // base type is given.
    val type = if (startsWith("#")) drop(2) else this
    if (type.startsWith("#") || type.startsWith("?")) return null

    // An array suffix is carried over, e.g. `non-empty-string[]` becomes `string[]`.
    val multiple = if (type.endsWith("[]")) "[]" else ""
    val cleanType = PhpType.removeParametrisedType(type.removeSuffix("[]"))
    val className = cleanType.getClassNameFromFqn()

    return when {
        className in PSEUDO_STRING_TYPES -> listOf("string$multiple")
        className in PSEUDO_INT_TYPES -> listOf("int$multiple")
        className in PSEUDO_ARRAY_TYPES -> listOf("array$multiple")
        // Each of the three base types keeps the suffix: `numeric[]` gives int[], float[] and
        // string[].
        className == "numeric" -> listOf("int$multiple", "float$multiple", "string$multiple")
        else -> null
    }
}
