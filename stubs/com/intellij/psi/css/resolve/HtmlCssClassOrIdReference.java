// Stand-in for the host (CSS plug-in): only what the plug-in uses.
package com.intellij.psi.css.resolve;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;

public class HtmlCssClassOrIdReference extends CssClassOrIdReference {
    private final boolean isClass;
    private final boolean soft;

    public HtmlCssClassOrIdReference(PsiElement element, int start, int end, boolean isClass, boolean soft) {
        super(element, new TextRange(start, end));
        this.isClass = isClass;
        this.soft = soft;
    }

    @Override
    public boolean isId() {
        return !isClass;
    }

    @Override
    public boolean isSoft() {
        return soft;
    }

    protected XmlAttribute getContextAttribute() {
        return null;
    }
}
