package com.selvotec.plugin.blade.phpCompletions

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpPsiElement

fun PhpPsiElement.getContainingBladeFile(): PsiFile? {
    val bladeVariableElement =
        InjectedLanguageManager.getInstance(this.project).getInjectionHost(this.containingFile)
    return bladeVariableElement?.containingFile?.originalFile ?: return null
}
