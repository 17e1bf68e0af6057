// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;
import java.util.function.Supplier;

/** A gutter mark on the element, with its icon, tooltip and the targets it navigates to. */
public class RelatedItemLineMarkerInfo<T extends PsiElement> {
    private final T element;
    private final Icon icon;
    private final String tooltip;
    private final Supplier<? extends Collection<? extends PsiElement>> targets;

    public RelatedItemLineMarkerInfo(T element, Icon icon, String tooltip, Supplier<? extends Collection<? extends PsiElement>> targets) {
        this.element = element;
        this.icon = icon;
        this.tooltip = tooltip;
        this.targets = targets;
    }

    public T getElement() {
        return element;
    }
}
