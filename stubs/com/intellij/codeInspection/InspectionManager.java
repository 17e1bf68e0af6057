// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public abstract class InspectionManager {
    public static InspectionManager getInstance(Project project) {
        return project.getService(InspectionManager.class);
    }

    public abstract Project getProject();

    public abstract ProblemDescriptor createProblemDescriptor(PsiElement psiElement, String descriptionTemplate, boolean onTheFly, LocalQuickFix[] fixes, ProblemHighlightType highlightType);

    public abstract ProblemDescriptor createProblemDescriptor(PsiElement psiElement, TextRange rangeInElement, String descriptionTemplate, ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes);
}
