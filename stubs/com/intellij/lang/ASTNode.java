// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface ASTNode {
    IElementType getElementType();

    String getText();

    PsiElement getPsi();

    ASTNode getTreeParent();

    ASTNode getTreeNext();

    ASTNode findChildByType(IElementType type);

    void replaceChild(ASTNode oldChild, ASTNode newChild);
}
