// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.hints.declarative

import com.intellij.psi.PsiElement

interface SharedBypassCollector : InlayHintsCollector {
    fun collectFromElement(element: PsiElement, sink: InlayTreeSink)
}
