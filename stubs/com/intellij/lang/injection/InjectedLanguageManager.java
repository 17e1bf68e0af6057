// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.List;

public abstract class InjectedLanguageManager {
    public static InjectedLanguageManager getInstance(Project project) {
        return project.getService(InjectedLanguageManager.class);
    }

    public abstract PsiLanguageInjectionHost getInjectionHost(PsiElement injectedElement);

    public abstract PsiFile getTopLevelFile(PsiElement element);

    public abstract PsiElement findInjectedElementAt(PsiFile hostFile, int hostDocumentOffset);

    public abstract int injectedToHost(PsiElement injectedContext, int injectedOffset);

    public abstract boolean isInjectedFragment(PsiFile injectedFile);

    public abstract List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(PsiElement host);
}
