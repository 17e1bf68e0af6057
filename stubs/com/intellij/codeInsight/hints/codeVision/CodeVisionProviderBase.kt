// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.hints.codeVision

import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.awt.event.MouseEvent

abstract class CodeVisionProviderBase {
    abstract val id: String
    open val groupId: String
        get() = id
    abstract val name: String
    abstract val relativeOrderings: List<CodeVisionRelativeOrdering>
    abstract val defaultAnchor: CodeVisionAnchorKind

    /**
     * Unlike the platform base, nothing here walks the file calling acceptsFile, acceptsElement
     * and getHint.
     */
    abstract fun acceptsFile(file: PsiFile): Boolean

    abstract fun acceptsElement(element: PsiElement): Boolean

    abstract fun getHint(element: PsiElement, file: PsiFile): String?

    abstract fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?)
}
