// Stand-in for the host (JavaScript plug-in): only what the plug-in uses.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

public interface ES6ImportedBinding extends PsiElement {
    ResolveResult[] multiResolve(boolean incompleteCode);
}
