/*
 * Provides a PSI element that has no syntax of its own and that, when activated, opens its file at
 * one line, named as "path:line". Its parent, containing file and project all come from the
 * wrapped PsiFile.
 */
package com.selvotec.plugin.extension.customConfig.models.completion.registrars

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.FakePsiElement

/**
 * Synthetic PSI element that navigates to a specific line in a file via OpenFileDescriptor.
 */
internal class FileLineNavigationElement(
    private val psiFile: PsiFile,
    private val filePath: String,
    private val lineNumber: Int,
) : FakePsiElement() {
    override fun getParent(): PsiElement = psiFile
    override fun getContainingFile(): PsiFile = psiFile
    override fun getProject(): Project = psiFile.project
    override fun getName(): String = "$filePath:$lineNumber"
    /**
     * Navigation needs a backing VirtualFile, so a file that exists only in memory reports false
     * here, and navigate returns without doing anything.
     */
    override fun canNavigate(): Boolean = psiFile.virtualFile != null
    override fun canNavigateToSource(): Boolean = canNavigate()
    override fun navigate(requestFocus: Boolean) {
        val vf = psiFile.virtualFile ?: return
        // lineNumber is treated as one-based while OpenFileDescriptor expects a zero-based line,
        // so a value of 10 opens index 9, at column 0.
        OpenFileDescriptor(project, vf, lineNumber - 1, 0).navigate(requestFocus)
    }
}
