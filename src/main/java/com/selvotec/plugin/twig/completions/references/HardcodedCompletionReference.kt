/*
 * Supplies one fixed lookup hint whatever the project or filter flag, and never offers a
 * navigation target, since getGoToTarget returns null for any search.
 */
package com.selvotec.plugin.twig.completions.references

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.twig.helpers.LookupHint

class HardcodedCompletionReference(private val hardcoded: LookupHint) : CompletionReference
{
    override fun getGoToTarget(search: String, phpIndex: PhpIndex): List<PsiElement>? = null
    override fun getLookupHints(project: Project, isFilter: Boolean): List<LookupHint> = listOf(hardcoded)
}
