// Stand-in for the host (PhpStorm's Twig plug-in): only what the plug-in uses.
package com.jetbrains.twig.elements;

import com.intellij.psi.PsiElement;

public abstract class TwigFieldReference implements PsiElement {
}
