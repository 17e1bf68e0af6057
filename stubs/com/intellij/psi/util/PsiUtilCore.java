// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public final class PsiUtilCore {
    private PsiUtilCore() {
    }

    public static IElementType getElementType(PsiElement element) {
        if (element == null) return null;
        if (element instanceof LeafPsiElement) return ((LeafPsiElement) element).getElementType();
        ASTNode node = element.getNode();
        return node == null ? null : node.getElementType();
    }
}
