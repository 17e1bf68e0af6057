// Stand-in for the host (CSS plug-in): only what the plug-in uses.
package com.intellij.psi.css.resolve;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

public abstract class CssClassOrIdReference implements PsiPolyVariantReference {
    private final PsiElement element;
    private final TextRange range;

    public CssClassOrIdReference(PsiElement element, TextRange range) {
        this.element = element;
        this.range = range;
    }

    public abstract boolean isId();

    @Override
    public PsiElement getElement() {
        return element;
    }

    @Override
    public TextRange getRangeInElement() {
        return range;
    }

    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        // This stub resolves to nothing, so resolve gives null and isReferenceTo false unless a
        // subclass overrides this; the CSS plug-in finds the matching class or id selectors.
        return new ResolveResult[0];
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] results = multiResolve(false);
        return results.length == 1 ? results[0].getElement() : null;
    }

    @Override
    public String getCanonicalText() {
        String text = element.getText();
        return text == null ? "" : text.substring(range.getStartOffset(), range.getEndOffset());
    }

    @Override
    public PsiElement handleElementRename(String newElementName) {
        return element;
    }

    @Override
    public PsiElement bindToElement(PsiElement target) {
        return element;
    }

    @Override
    public boolean isReferenceTo(PsiElement target) {
        return target != null && target == resolve();
    }

    @Override
    public boolean isSoft() {
        return false;
    }
}
