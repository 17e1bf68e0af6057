/*
 * Declares what a completion source supplies: navigation targets for a searched name, possibly
 * null, and lookup hints built as filters or not.
 */
package com.selvotec.plugin.twig.completions.references

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.twig.helpers.LookupHint

interface CompletionReference {

    fun getGoToTarget(search: String, phpIndex: PhpIndex): List<PsiElement>?
    fun getLookupHints(project: Project, isFilter: Boolean): List<LookupHint>
}
