/*
 * Holds a PSI element and, only when it takes a parameter, wraps that parameter in PHP
 * _bladeDirective call text.
 */
package com.selvotec.plugin.blade.directives

import com.intellij.psi.PsiElement
import com.jetbrains.php.blade.injection.BladeInjectionInfo

class CustomDirective(val element: PsiElement, val hasParameter: Boolean) {
    val directive: BladeInjectionInfo?
        get() = if (hasParameter) BladeInjectionInfo.createForDirective("<?php _bladeDirective(", "); ?>") else null
}
