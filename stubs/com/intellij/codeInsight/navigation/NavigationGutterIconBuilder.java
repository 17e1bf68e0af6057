// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.navigation;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.navigation.impl.PsiTargetPresentationRenderer;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class NavigationGutterIconBuilder<T extends PsiElement> {
    private final Icon icon;
    private Supplier<? extends Collection<? extends T>> targets = List::of;
    private String tooltipText;
    private String tooltipTitle;
    private String popupTitle;
    private Supplier<? extends PsiTargetPresentationRenderer<T>> targetRenderer;

    protected NavigationGutterIconBuilder(Icon icon) {
        this.icon = icon;
    }

    public static NavigationGutterIconBuilder<PsiElement> create(Icon icon) {
        return new NavigationGutterIconBuilder<>(icon);
    }

    public NavigationGutterIconBuilder<T> setTargets(Collection<? extends T> targets) {
        List<T> copy = new ArrayList<>(targets);
        this.targets = () -> copy;
        return this;
    }

    public NavigationGutterIconBuilder<T> setTargets(NotNullLazyValue<? extends Collection<? extends T>> targets) {
        this.targets = targets::getValue;
        return this;
    }

    public NavigationGutterIconBuilder<T> setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
        return this;
    }

    public NavigationGutterIconBuilder<T> setTooltipTitle(String tooltipTitle) {
        this.tooltipTitle = tooltipTitle;
        return this;
    }

    public NavigationGutterIconBuilder<T> setPopupTitle(String popupTitle) {
        this.popupTitle = popupTitle;
        return this;
    }

    public NavigationGutterIconBuilder<T> setTargetRenderer(Supplier<? extends PsiTargetPresentationRenderer<T>> targetRenderer) {
        this.targetRenderer = targetRenderer;
        return this;
    }

    /**
     * The tooltip title, popup title and target renderer are dropped here, so the marker gets only
     * the icon, tooltip text and targets. The platform uses them for the tooltip and the
     * navigation popup.
     */
    public RelatedItemLineMarkerInfo<PsiElement> createLineMarkerInfo(PsiElement element) {
        return new RelatedItemLineMarkerInfo<>(element, icon, tooltipText, targets);
    }
}
