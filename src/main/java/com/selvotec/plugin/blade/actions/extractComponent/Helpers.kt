/*
 * Rewrites the first opening tag of a Blade snippet so the new component forwards its attributes.
 * An existing class attribute becomes a merging $attributes->class() call; otherwise a plain {{
 * $attributes }} is inserted.
 */
package com.selvotec.plugin.blade.actions.extractComponent

private fun String.putEmptyAttributesCall(): String {
    val firstClosingBracketIndex = indexOf('>')
    if (firstClosingBracketIndex < 1) return this

    val firstOpeningBracketIndex = indexOf('<')

    if (firstOpeningBracketIndex == -1 || firstOpeningBracketIndex > firstClosingBracketIndex) return this

    // Tags whose '>' follows '/' or '-' are left unchanged, for example <br/> or a comment end.
    if (this[firstClosingBracketIndex - 1] in setOf('-', '/')) return this

    val existingAttributesIndex = indexOf("\$attributes")

    if (existingAttributesIndex != -1 && existingAttributesIndex < firstClosingBracketIndex) return this

    // For example, <div>x</div> becomes <div {{ $attributes }}>x</div>.
    return replaceRange(firstClosingBracketIndex, firstClosingBracketIndex + 1, " {{ \$attributes }}>")
}

fun String.replaceClassAttributeByMerge(): String {
    // The value must be non-empty, so class="" does not match and falls back to the plain call.
    val classAttributeMatchResult = "\\sclass=\"([^\"]+)\"".toRegex().find(this) ?: return putEmptyAttributesCall()
    val previousString = substring(0, classAttributeMatchResult.range.first)

    // Exactly one '<' before the match places the class attribute in the first tag. The value is
    // escaped for a PHP single-quoted string, so <div class="a b"> becomes <div {{
    // $attributes->class(['a b']) }}>.
    if (previousString.count { it == '<' } != 1) return putEmptyAttributesCall()

    return replaceRange(
        classAttributeMatchResult.range,
        " {{ \$attributes->class(['${classAttributeMatchResult.groupValues.last().replace("\\", "\\\\").replace("'", "\\'")}']) }}"
    )
}
