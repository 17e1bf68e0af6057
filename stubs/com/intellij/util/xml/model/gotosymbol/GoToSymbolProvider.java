// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.xml.model.gotosymbol;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;

import javax.swing.Icon;

public abstract class GoToSymbolProvider {
    public static class BaseNavigationItem extends FakePsiElement {
        private final PsiElement psiElement;
        private final String text;
        private final Icon icon;

        public BaseNavigationItem(PsiElement psiElement, String text, Icon icon) {
            this.psiElement = psiElement;
            this.text = text;
            this.icon = icon;
        }

        @Override
        public PsiElement getNavigationElement() {
            return psiElement;
        }

        @Override
        public PsiElement getParent() {
            return psiElement.getParent();
        }

        @Override
        public String getName() {
            return text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public Icon getIcon(boolean flags) {
            return icon;
        }
    }
}
