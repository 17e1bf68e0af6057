// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.hints.declarative

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface InlayHintsProvider {
    fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector?
}
