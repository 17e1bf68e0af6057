// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.impl.source.tree;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

/** A token with its type and text; the stand-in keeps no tree around it. */
public class LeafPsiElement implements NavigatablePsiElement {
    private final IElementType type;
    private final CharSequence text;

    public LeafPsiElement(IElementType type, CharSequence text) {
        this.type = type;
        this.text = text;
    }

    public IElementType getElementType() {
        return type;
    }

    @Override
    public String getText() {
        return text.toString();
    }

    @Override
    public PsiElement getParent() {
        // Always null here, so getContainingFile and getProject give null too, whereas an IntelliJ
        // leaf returns its parent in the tree.
        return null;
    }

    @Override
    public PsiFile getContainingFile() {
        PsiElement parent = getParent();
        return parent == null ? null : parent.getContainingFile();
    }

    @Override
    public Project getProject() {
        PsiFile file = getContainingFile();
        return file == null ? null : file.getProject();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public ItemPresentation getPresentation() {
        return null;
    }
}
