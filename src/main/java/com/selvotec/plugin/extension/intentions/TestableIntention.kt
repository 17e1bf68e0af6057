/*
 * Declares an intention that can also be run directly through apply with project, editor and file,
 * bypassing invoke.
 */
package com.selvotec.plugin.extension.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface TestableIntention : IntentionAction {
    fun apply(
        project: Project,
        editor: Editor,
        psiFile: PsiFile
    )
}
