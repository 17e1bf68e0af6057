/*
 * Walks Blade templates along their @extends chain to gather directive parameters.
 * findExtendsParent resolves a file's parent view through the project's view lookup.
 * collectBladeDirectiveStringParameters recurses through that parent and returns the child's
 * entries before its ancestors' entries.
 */
@file:JvmName("BladeSectionCompletionKt")

package com.selvotec.plugin.blade.sections

import com.jetbrains.php.blade.psi.BladeDirectiveElementType
import com.jetbrains.php.blade.psi.BladePsiDirective
import com.jetbrains.php.blade.psi.BladeTokenTypes
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.selvotec.plugin.blade.directives.BladeDirectivesVisitor
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

val sectionTypes = setOf(BladeTokenTypes.SECTION_DIRECTIVE, BladeTokenTypes.YIELD_DIRECTIVE)

// Collects directive parameters from the file and its @extends parents, up to depth levels
fun collectBladeDirectiveStringParameters(psiFile: PsiFile, depth: Int, types: Set<BladeDirectiveElementType>): List<Pair<BladePsiDirective, String>> {
    // Depth bounds the recursion so that a cyclic @extends chain still ends; a depth of 10 reads
    // at most 10 files.
    if (depth <= 0) return emptyList()
    val items = mutableListOf<Pair<BladePsiDirective, String>>()
    psiFile.acceptChildren(BladeDirectivesVisitor(types) { directive, value ->
        items.add(Pair(directive, value))
    })

    val parent = findExtendsParent(psiFile) ?: return items
    return items + collectBladeDirectiveStringParameters(parent, depth-1, types)
}

fun findExtendsParent(psiFile: PsiFile): PsiFile? {
    var result: PsiFile? = null
    // Every @extends directive is visited; when several of them resolve, the last one found wins.
    psiFile.acceptChildren(BladeDirectivesVisitor(setOf(BladeTokenTypes.EXTENDS_DIRECTIVE)) { _, value ->
        val parent = LaravelIdeaSettings.getInstance(psiFile.project).moduleSystem.projectViews.getViewFile(value)
        if (parent != null) {
            result = PsiManager.getInstance(psiFile.project).findFile(parent)
        }
        true
    })
    // Null when no @extends names a resolvable view file.
    return result
}
