// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public abstract class RelatedItemLineMarkerProvider {
    protected void collectNavigationMarkers(PsiElement element, Collection<? super RelatedItemLineMarkerInfo<?>> result) {
    }
}
