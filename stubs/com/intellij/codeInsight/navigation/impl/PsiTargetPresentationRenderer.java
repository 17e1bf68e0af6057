// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.navigation.impl;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

public class PsiTargetPresentationRenderer<T extends PsiElement> {
    public String getElementText(T element) {
        String name = element instanceof NavigationItem ? ((NavigationItem) element).getName() : null;
        return name != null ? name : element.getText();
    }

    public String getContainerText(T element) {
        return null;
    }

    protected Icon getIcon(T element) {
        return element.getIcon(0);
    }
}
