package com.selvotec.plugin.helperCodeGeneration.eloquent

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.helpers.UseClassInserter

private const val GENERATED_MARKER = "--- The auto-generated code below. Do not edit by hand ---"

fun PhpClass.writeGeneratedProperties(
    generatedLines: List<String>,
    settings: LaravelIdeaSettings,
) {
    when (settings.personalSettings().helperCode.modelsDocsTarget) {
        "in_place_overwrite" -> overwriteGeneratedProperties(this, generatedLines)
        else -> writeGeneratedProperties(this, generatedLines)
    }
}

private fun writeGeneratedProperties(phpClass: PhpClass, generatedLines: List<String>) {
    val docComment = phpClass.docComment

    val (userProperties, generatedProperties) = propertyNamesAroundMarker(docComment)

    val filtered = generatedLines.filter { line ->
        val name = propertyNameOf(line) ?: return@filter true
        name !in userProperties
                && (
                name in generatedProperties
                        || phpClass.findFieldByName(name, false) == null
                )
    }

    val lines = filtered.shortenFqn(phpClass)

    if (docComment == null) {
        if (lines.isEmpty()) return
        createNewDocComment(phpClass, lines.renderManagedPhpDocSection().wrapDocComment())
        return
    }

    val oldText = docComment.text
    val newText = oldText.rebuildWithManagedDocSection(lines)

    if (newText != null) {
        docComment.replaceWithText(newText)
    }
}

private fun overwriteGeneratedProperties(phpClass: PhpClass, generatedLines: List<String>) {
    val lines = generatedLines.shortenFqn(phpClass)
    if (lines.isEmpty()) return

    val phpDoc = lines
        .map { " * $it" }
        .wrapDocComment()

    val existing = phpClass.docComment
    if (existing != null) {
        existing.replaceWithText(phpDoc)
    } else {
        createNewDocComment(phpClass, phpDoc)
    }
}

/**
 * Removes the auto-generated region from the class doc comment, deleting the comment if nothing else remains.
 */

fun PhpClass.removeGeneratedRegion() {
    val docComment = this.docComment ?: return
    val oldText = docComment.text
    val newText = oldText.rebuildWithManagedDocSection(emptyList()) ?: return

    if (newText.isEmptyDocComment()) {
        docComment.delete()
    } else {
        docComment.replaceWithText(newText)
    }
}

// ----------------------------------------------------------------------------------------------------------------------
// Helpers
// ----------------------------------------------------------------------------------------------------------------------

private fun PhpDocComment.replaceWithText(text: String) {
    if (this.text == text) return

    val create: PhpDocComment? = PhpPsiElementFactory.createFromText(this.project, PhpDocComment::class.java, text)
    if (create != null) {
        replace(create)
    }
}

private fun createNewDocComment(phpClass: PhpClass, text: String) {
    val docComment = PhpPsiElementFactory.createFromText(phpClass.project, PhpDocComment::class.java, text)
        ?: return
    phpClass.parent.addBefore(docComment, phpClass)
    PhpPsiElementFactory.createNewLine(phpClass.project)?.let { phpClass.parent.addBefore(it, phpClass) }
}

/**
 * Shortens fully-qualified type references in the type part of each line through a [UseClassInserter].
 */
private fun List<String>.shortenFqn(phpClass: PhpClass): List<String> {
    if (none { it.contains('\\') }) return this

    val inserter = UseClassInserter(phpClass)
    return map { line ->
        // Only the type part before the first `$` is a candidate for shortening.
        val dollar = line.indexOf('$')
        if (dollar < 0) return@map line
        val types = line.substring(0, dollar)
        if (!types.contains('\\')) return@map line

        types.replace(FQN_TOKEN) { inserter.insertFqn(Fqn(it.value)) } + line.substring(dollar)
    }
}
/** Matches fully-qualified type tokens such as `\Full\Class\Name`. */
private val FQN_TOKEN = Regex("""\\[\w\\]+""")

/**
 * Puts the marker line before the generated lines and formats each of them as a doc comment line.
 */
private fun List<String>.renderManagedPhpDocSection(): List<String> {
    val list = mutableListOf(GENERATED_MARKER)
    list.addAll(this)
    return list.map { " * $it" }
}

/**
 * Rebuilds this doc comment text so that everything above the generated region marker is preserved and [lines] are placed below it as the new generated region.
 *
 * If there is no marker and [lines] is empty, null is returned (no text update).
 * If there is no marker, the existing body is preserved and the generated section is appended after a blank separator line.
 *
 * The returned string always ends with the docblock terminator.
 */
private fun String.rebuildWithManagedDocSection(lines: List<String>): String? {
    val oldLines = lines()
    val markerIndex = oldLines.indexOfFirst { it.isMarkerLine() }
    // The generated section exists
    if (markerIndex >= 0) {
        // User-owned part above the marker
        var head = oldLines.subList(0, markerIndex)
        if (lines.isEmpty()) {
            // Drop trailing blank doc lines from the user-owned part when there are no lines to add
            head = head.dropLastWhile { it.isBlankDocLine() }
            return (head + " */").joinToString("\n")
        }
        return (head + lines.renderManagedPhpDocSection() + " */").joinToString("\n")
    }
    if (lines.isEmpty()) return null

    // No marker yet -> preserve the existing body and add a new generated section
    val existing = this.substringAfter("/**").substringBeforeLast("*/").lines()
        .map { it.trim().removePrefix("*").trim() }
        .dropWhile { it.isEmpty() }
        .dropLastWhile { it.isEmpty() }
        .map { if (it.isEmpty()) " *" else " * $it" }

    val separator = if (existing.isNotEmpty()) listOf(" *") else emptyList()
    return (listOf("/**") + existing + separator + lines.renderManagedPhpDocSection() + " */").joinToString("\n")
}

/**
 * Returns the set of property names declared above and below the auto-generated marker.
 * Both sets are empty when [docComment] or its text is missing.
 */
private fun propertyNamesAroundMarker(docComment: PhpDocComment?): Pair<Set<String>, Set<String>> {
    val text = docComment?.text ?: return emptySet<String>() to emptySet()
    val docLines = text.lines()
    val markerIndex = docLines.indexOfFirst { it.isMarkerLine() }
    val splitIndex = if (markerIndex >= 0) markerIndex else docLines.size
    val userProperties = docLines.subList(0, splitIndex).mapNotNull { propertyNameOf(it) }.toSet()
    val generatedProperties = docLines.subList(splitIndex, docLines.size).mapNotNull { propertyNameOf(it) }.toSet()
    return userProperties to generatedProperties
}

private fun String.isMarkerLine(): Boolean =
    substringAfter('*', "").trim().startsWith(GENERATED_MARKER)

private fun String.isBlankDocLine(): Boolean =
    !contains("/**") && substringAfter('*', "").trim().isEmpty()

private fun String.isEmptyDocComment(): Boolean =
    lines().all { it.contains("/**") || it.trim() == "*/" || it.isBlankDocLine() }

private fun propertyNameOf(line: String): String? {
    if (!line.contains("@property")) return null
    val afterDollar = line.substringAfter('$', "")
    val name = afterDollar.takeWhile { it.isLetterOrDigit() || it == '_' }
    return name.ifEmpty { null }
}

private fun List<String>.wrapDocComment(): String =
    this.joinToString("\n", prefix = "/**\n", postfix = "\n */")
