/*
 * Declares the queries a view-usage source answers for a project: the views it uses, the files and
 * elements that use a given view, that view's possible variables, whether any usage exists, and
 * the views used in one file.
 */
package com.selvotec.plugin.views.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

interface ViewUsagesProvider {
    fun getViewPossibleVariables(project: Project, viewName: String): List<String>
    fun getViewUsageFiles(project: Project, viewName: String): List<PsiFile>
    fun getAllUsedViews(project: Project): List<String>
    fun hasUsages(project: Project, viewName: String): Boolean
    fun getAllViewUsagesInFile(psiFile: PsiFile): Set<String>

    fun getUsageElements(project: Project, viewName: String): List<PsiElement>
}
