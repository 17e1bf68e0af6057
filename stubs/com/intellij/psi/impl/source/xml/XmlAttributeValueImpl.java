// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlAttributeValue;

public abstract class XmlAttributeValueImpl implements XmlAttributeValue, PsiLanguageInjectionHost {
    public PsiElement findChildByType(IElementType type) {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (PsiUtilCore.getElementType(child) == type) return child;
        }
        return null;
    }
}
