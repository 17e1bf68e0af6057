/*
 * Pulls quoted argument values out of Blade directive parameter text, gathers the PHP files
 * injected into a Blade file, and finds the child @section directives matching a completion
 * target. getAllPhpFiles reads each injection host's injected files and then adds the file's own
 * PHP tree. findAllChildSections first maps an injected element back to its Blade injection host,
 * then passes the target text and the host's file to a section search.
 */
package com.selvotec.plugin.blade

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.blade.psi.BladeDirectiveElementType
import com.jetbrains.php.blade.psi.BladeFileImpl
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost
import com.jetbrains.php.blade.psi.BladeTokenTypes
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.psi.PhpFile
import com.selvotec.plugin.blade.sections.BladeChildTargetsSearch
import com.selvotec.plugin.common.completion.CompletionTarget

private val sectionDirectives: Set<BladeDirectiveElementType> = setOf(BladeTokenTypes.SECTION_DIRECTIVE)

/**
 * The text must open with a quote so that the first split piece is empty. Example: "'title', 'x'"
 * splits into "", "title", ",", "x", "" and yields "title"; unquoted "title" yields an empty
 * string.
 */
internal fun String.getFirstBladeParameterValue(): String {
    val parts = split('\'', '"').map { it.trim() }
    if (parts.size < 3 || parts.first() != "") {
        return ""
    }

    return parts[1]
}

/**
 * Each comma piece loses surrounding spaces, quotes and brackets, so "['a', 'b']" gives "a" and
 * "b"; a comma inside a quoted value also splits.
 */
internal fun String.getAllBladeParameterValues(): List<String> =
    split(',').map { it.trim(' ', '"', '\'', '[', ']') }

fun PsiFile.getAllPhpFiles(): List<PhpFile> {
    if (this !is BladeFileImpl) {
        return emptyList()
    }

    val languageInjectionManager = InjectedLanguageManager.getInstance(this.project)
    val hosts = PsiTreeUtil.findChildrenOfType(this, BladePsiLanguageInjectionHost::class.java)
    val injectedPhpFiles = hosts.flatMap { host ->
        languageInjectionManager.getInjectedPsiFiles(host)
            ?.map { it.first }?.filterIsInstance<PhpFile>() ?: emptyList()
    }

    // The file's PHP-language tree is appended after the injected files, and distinct() drops
    // repeats.
    return (injectedPhpFiles + listOfNotNull(this.viewProvider.getPsi(PhpLanguage.INSTANCE) as? PhpFile)).distinct()
}

/**
 * Null, rather than an empty list, means the element is not injected or its host is not a Blade
 * injection host.
 */
internal fun findAllChildSections(target: CompletionTarget): List<PsiElement>? {
    val host = InjectedLanguageManager.getInstance(target.element.project)
        .getInjectionHost(target.element) ?: return null

    return if (host is BladePsiLanguageInjectionHost) {
        findAllChildSections(target.contents, host)
    } else {
        null
    }
}

internal fun findAllChildSections(name: String, host: BladePsiLanguageInjectionHost): List<PsiElement> =
    BladeChildTargetsSearch(host.containingFile, name, "@section", sectionDirectives).find()
