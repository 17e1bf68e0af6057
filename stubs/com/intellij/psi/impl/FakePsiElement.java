// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

public abstract class FakePsiElement implements NavigatablePsiElement, ItemPresentation {
    @Override
    public abstract PsiElement getParent();

    @Override
    public PsiFile getContainingFile() {
        PsiElement parent = getParent();
        return parent == null ? null : parent.getContainingFile();
    }

    @Override
    public Project getProject() {
        PsiElement parent = getParent();
        return parent == null ? null : parent.getProject();
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public ItemPresentation getPresentation() {
        return this;
    }

    @Override
    public String getPresentableText() {
        return getName();
    }

    @Override
    public Icon getIcon(boolean open) {
        return null;
    }
}
