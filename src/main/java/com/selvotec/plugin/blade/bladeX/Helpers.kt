/*
 * Decides whether a PSI element belongs to a Blade view and finds that Blade PSI file. It checks
 * the element's own file first, through its view provider's Blade root. If the element sits in an
 * injected fragment, it then checks the file of the host that carries the injection.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.jetbrains.php.blade.BladeLanguage
import com.jetbrains.php.blade.psi.BladeFileImpl

fun PsiElement.isInBladeFile(): Boolean {
    val file = containingFile
    val bladeFile = file.viewProvider.getPsi(BladeLanguage.INSTANCE)
    return bladeFile != null
}

/**
 * Returns the Blade root of the element's own file if there is one. Otherwise it uses the Blade
 * root of the injection host's file, and returns null when neither exists or the root is not a
 * BladeFileImpl.
 */
fun getBladeFileForInjectedElement(element: PsiElement): BladeFileImpl? {
    val file = element.containingFile
    val bladeFile = file.viewProvider.getPsi(BladeLanguage.INSTANCE) as? BladeFileImpl
    if (bladeFile != null) return bladeFile

    val host = getInjectionHost(element) ?: return null
    return host.containingFile.viewProvider.getPsi(BladeLanguage.INSTANCE) as? BladeFileImpl
}

private fun getInjectionHost(element: PsiElement): PsiLanguageInjectionHost? {
    val file = element.containingFile
    val injectingLanguageManager = InjectedLanguageManager.getInstance(element.project)
    // A host is looked up only for injected fragments, and an invalid host is dropped so callers
    // get null instead.
    if (injectingLanguageManager.isInjectedFragment(file)) {
        return injectingLanguageManager.getInjectionHost(element)?.takeIf { it.isValidHost }
    }

    return null
}
