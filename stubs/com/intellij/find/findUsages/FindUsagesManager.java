// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** The stand-in has no usages view: starting a search shows nothing. */
public class FindUsagesManager {
    private final Project project;

    public FindUsagesManager(Project project) {
        this.project = project;
    }

    public void startFindUsages(PsiElement psiElement, FindUsagesOptions findUsagesOptions) {
    }
}
