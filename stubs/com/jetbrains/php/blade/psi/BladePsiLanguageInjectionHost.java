// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade.psi;

import com.intellij.psi.PsiLanguageInjectionHost;

public abstract class BladePsiLanguageInjectionHost implements PsiLanguageInjectionHost {
}
