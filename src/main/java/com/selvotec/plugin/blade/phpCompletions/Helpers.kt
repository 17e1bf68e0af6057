/*
 * Returns the original file that hosts an element's injected PHP, or null when the element is not
 * injected.
 */
package com.selvotec.plugin.blade.phpCompletions

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiFile
import com.jetbrains.php.lang.psi.elements.PhpPsiElement

fun getContainingBladeFile(element: PhpPsiElement): PsiFile? {
    val bladeVariableElement =
        InjectedLanguageManager.getInstance(element.project).getInjectionHost(element.containingFile)
    return bladeVariableElement?.containingFile?.originalFile ?: return null
}
