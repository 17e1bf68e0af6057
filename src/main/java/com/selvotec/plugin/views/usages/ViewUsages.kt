package com.selvotec.plugin.views.usages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.selvotec.plugin.extension.extensionPoints.ExtensionPoints

/**
 * Facade object for accessing all view usage providers.
 */
object ViewUsages {
    /**
     * Get all variables that may be passed to view.
     */
    fun getViewPossibleVariables(project: Project, viewName: String): List<String> {
        // The same variable can come from several providers or files; distinct keeps the first
        // occurrence of each.
        return providers
            .flatMap { it.getViewPossibleVariables(project, viewName) }
            .distinct()
    }

    /**
     * Get all views that used in the project.
     */
    fun getAllUsedViews(project: Project): List<String> {
        // No duplicates are removed, so a view reported by more than one provider appears more
        // than once.
        return providers
            .flatMap { it.getAllUsedViews(project) }
    }

    /**
     * Check if a view is used at least once in the project.
     */
    fun hasUsages(project: Project, viewName: String): Boolean {
        // Stops at the first provider that reports a usage.
        return providers
            .any { it.hasUsages(project, viewName) }
    }

    /**
     * Get names of all views used in a specific file.
     */
    fun getAllViewUsagesInFile(psiFile: PsiFile): Set<String> {
        return providers
            .flatMap { it.getAllViewUsagesInFile(psiFile) }
            .toSet()
    }

    /**
     * Get all usages of a specific view.
     */
    fun getUsageElements(project: Project, viewName: String): List<PsiElement> {
        return providers
            .flatMap { it.getUsageElements(project, viewName) }
            .distinct()
    }

    /**
     * Get all files that use a specific view.
     */
    fun getViewUsageFiles(project: Project, viewName: String): List<PsiFile> {
        // No duplicates are removed across providers.
        return providers
            .flatMap { it.getViewUsageFiles(project, viewName) }
    }

    /**
     * Get all registered view usages providers.
     */
    private val providers: List<ViewUsagesProvider>
        get() = ExtensionPoints.instance.viewUsagesProviders
}
