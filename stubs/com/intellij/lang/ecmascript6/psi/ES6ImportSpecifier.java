// Stand-in for the host (JavaScript plug-in): only what the plug-in uses.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

public interface ES6ImportSpecifier extends PsiElement {
}
