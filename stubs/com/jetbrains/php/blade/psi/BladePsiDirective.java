// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public abstract class BladePsiDirective implements PsiElement {
    public abstract @Nullable String getName();

    public abstract BladeDirectiveElementType getDirectiveElementType();

    public abstract @Nullable BladePsiDirectiveParameter getParameter();
}
