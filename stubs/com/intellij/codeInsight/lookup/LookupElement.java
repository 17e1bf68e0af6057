// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;

import java.util.Set;

public abstract class LookupElement {
    public abstract String getLookupString();

    public Set<String> getAllLookupStrings() {
        return Set.of(getLookupString());
    }

    public Object getObject() {
        return this;
    }

    /**
     * Only direct PsiElements here; the platform also unwraps pointers and resolve results.
     */
    public PsiElement getPsiElement() {
        Object o = getObject();
        return o instanceof PsiElement ? (PsiElement) o : null;
    }

    public boolean isCaseSensitive() {
        return true;
    }

    public void handleInsert(InsertionContext context) {
    }

    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString());
    }
}
