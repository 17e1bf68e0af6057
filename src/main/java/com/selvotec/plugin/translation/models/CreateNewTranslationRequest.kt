/*
 * Turns a PHP string expression or a Blade template string into a NewTranslationKeyRequest: an
 * ordered list of "S"/"P" place codes, the literal text parts, and the distinct parameters with
 * generated names. For PHP, the outermost chain of concatenations and parentheses is walked
 * recursively into a RawRequest. Blade text is instead split at its echo tags. Both paths feed
 * prepareRequest, which merges repeated parameters and names each one from the words that set its
 * code apart from the others.
 */
package com.selvotec.plugin.translation.models

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.lorlalin.plugin_pack.strings.fromCamelToSnakeCase

/**
 * Only leaves of these token types count as literal text; other leaf children of a literal are
 * ignored.
 */
private val stringTokens = setOf(PhpTokenTypes.STRING_LITERAL, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE)

/**
 * Words dropped from generated names, in addition to the words shared between parameters.
 */
private val standardBlackWords = setOf("get", "is", "null", "true", "false", "put")
private val codeChar = Regex("\\w")

fun createNewTranslationRequestFromLiteral(literal: StringLiteralExpression): Pair<PsiElement, NewTranslationKeyRequest>? {
    // A literal outside any concatenation or parentheses is replaced on its own.
    if (literal.parent !is ConcatenationExpression && literal.parent !is ParenthesizedExpression) {
        return literal to (prepareRequest(processStringLiteral(literal)) ?: return null)
    }
    var parent = literal.parent
    // Climb to the outermost such ancestor so that 'Hi ' . $name . '!' becomes one request and one
    // element to replace.
    while (parent.parent is ConcatenationExpression || parent.parent is ParenthesizedExpression) {
        parent = parent.parent
    }

    return parent to (prepareRequest(processElement(parent)) ?: return null)
}

/**
 * Any other expression becomes a single "P" parameter holding its source text, and null yields an
 * empty request.
 */
private fun processElement(element: PsiElement?): RawRequest = when {
    element == null -> RawRequest(emptyList(), emptyList(), emptyList())
    element is StringLiteralExpression -> processStringLiteral(element)
    element is ConcatenationExpression -> processConcatenation(element)
    element is ParenthesizedExpression -> processElement(element.argument)
    else -> RawRequest(listOf("P"), emptyList(), listOf(RequestParameter.create(element.text)))
}

private fun processConcatenation(concat: ConcatenationExpression): RawRequest {
    val left = processElement(concat.leftOperand)
    val right = processElement(concat.rightOperand)
    return RawRequest(
        left.placeCodes + right.placeCodes, left.parts + right.parts, left.parameters + right.parameters
    )
}

private fun processStringLiteral(literal: StringLiteralExpression): RawRequest {
    val placeCodes = mutableListOf<String>()
    val parts = mutableListOf<String>()
    val parameters = mutableListOf<String>()
    var child: PsiElement? = literal.firstChild
    while (child != null) {
        if (child is PhpPsiElement) {
            // An interpolation written as {$expr} is stored without its braces, as $expr.
            val text = if (child.text.startsWith("{") && child.text.endsWith("}")) child.text.removePrefix("{")
                .removeSuffix("}") else child.text
            parameters.add(text)
            placeCodes.add("P")
        } else if (child is LeafPsiElement && stringTokens.contains(child.elementType) && child.text.isNotEmpty()) {
            parts.add(child.text)
            placeCodes.add("S")
        }
        child = child.nextSibling
    }
    return RawRequest(placeCodes, parts, parameters.map(RequestParameter.Companion::create))
}

private fun prepareRequest(data: RawRequest): NewTranslationKeyRequest? {
    // Without literal text there is nothing to translate, so a lone variable gives null.
    if (data.parts.isEmpty()) return null
    // Equal parameters are merged, each keeping every position where it occurs: [$a, $b, $a] gives
    // $a -> [0, 2] and $b -> [1], in first-seen order.
    val parameters = data.parameters.withIndex().map { it.index to it.value }.groupBy { it.second }
        .mapValues { it.value.map { it.first } }
    // Words found in two or more distinct parameter codes don't tell the parameters apart, so they
    // are removed from every name.
    val filter = buildFilterWords(parameters.keys.map(RequestParameter::name).toSet())
    val usedNames = mutableSetOf<String>()
    // One counter serves all clashes, so names go "id", then "id1", and a later clash on "name"
    // gives "name2".
    var suffix = 1
    val filteredParameters = parameters.map { entry ->
        val word = getNameParts(entry.key.name)
            .filterNot(filter::contains)
            .filterNot(standardBlackWords::contains)
            .takeLast(3)
            .joinToString("_")
            .ifEmpty { "param" }
            .let { if (entry.key.raw && parameters.containsKey(RequestParameter.create(entry.key.name))) "${it}_raw" else it }
            .let { if (usedNames.contains(it)) it + (suffix++) else it }
            .also { usedNames.add(it) }

        NewTranslationKeyRequest.TranslationKeyParameter(word, entry.key.name, entry.value.toSet(), entry.key.raw)
    }
    return NewTranslationKeyRequest(data.placeCodes, data.parts, filteredParameters)
}

private fun buildFilterWords(codes: Set<String>): Set<String> {
    // getNameParts returns each word once per code, so a count above one means at least two
    // different codes contain the word.
    return codes.flatMap { getNameParts(it) }.groupBy { it }.filter { it.value.size > 1 }.keys
}

private fun getNameParts(code: String): List<String> {
    val parts = mutableListOf<String>()
    var current = ""
    // Word characters build up a run, and quoted sections are skipped whole, so $a['x'] adds no
    // "x". Any other character ends the run, which is split into words through
    // fromCamelToSnakeCase and "_".
    var state = 0 //0 normal, 1 single quote string, 2 double quote string
    code.forEach {
        if (state == 1) {
            if (it == '\'') state = 0
        } else if (state == 2) {
            if (it == '\"') state = 0
        } else {
            if (it.toString().matches(codeChar)) current += it
            else if (it == '\'') state = 1
            else if (it == '\"') state = 2
            else if (current.isNotEmpty()) {
                val camelToSnake = fromCamelToSnakeCase(current)
                parts.addAll(camelToSnake.split("_"))
                current = ""
            }
        }
    }

    // Flush the last run, which has no separator after it.
    if (current.isNotEmpty()) {
        val camelToSnake = fromCamelToSnakeCase(current)
        parts.addAll(camelToSnake.split("_"))
        current = ""
    }

    // Keeps the last occurrence of each word: [a, b, a] reversed is [a, b, a], distinct gives [a,
    // b], and reversing again gives [b, a].
    return parts.reversed().distinct().reversed()
}

/**
 * The lazy .+? stops at the first closing tag, and without DOT_MATCHES_ALL no tag spans a line
 * break.
 */
private val bladeParametersRegex = Regex("(\\{\\{(.+?)}}|\\{!!(.+?)!!})")

fun createNewTranslationRequestFromBlade(s: String): NewTranslationKeyRequest? {
    val foundParameters = bladeParametersRegex.findAll(s).sortedBy { it.range.first }
    val placeCodes = mutableListOf<String>()
    val parts = mutableListOf<String>()
    val parameters = mutableListOf<RequestParameter>()

    var current = 0

    for (it in foundParameters) {
        if (it.range.first > current) {
            // Text between tags becomes a part, with each single quote backslash-escaped.
            parts.add(s.substring(current, it.range.first).replace("'", "\\'"))
            placeCodes.add("S")
        }

        // Only the delimiters are stripped, so inner spaces stay: "{{ $name }}" yields " $name ".
        val parameter = it.value.removeSuffix("}}").removeSuffix("!!}").removePrefix("{{").removePrefix("{!!")
        parameters.add(if (it.value.startsWith("{!!")) RequestParameter.raw(parameter) else RequestParameter.create(
            parameter
        ))

        placeCodes.add("P")
        // range.last is inclusive, so adding 1 moves just past the tag.
        current = it.range.last + 1
    }

    // Trailing text is kept too: "Hi {{ $n }}!" gives codes S, P, S and parts "Hi " and "!".
    if (current < s.length) {
        parts.add(s.substring(current, s.length).replace("'", "\\'"))
        placeCodes.add("S")
    }

    return prepareRequest(RawRequest(placeCodes, parts, parameters))
}
