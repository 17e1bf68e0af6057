// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

public abstract class FoldingBuilderEx {
    public abstract FoldingDescriptor[] buildFoldRegions(PsiElement root, Document document, boolean quick);

    public abstract String getPlaceholderText(ASTNode node);

    public abstract boolean isCollapsedByDefault(ASTNode node);
}
