// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

/** Collects the problems, made by the InspectionManager, that an inspection reports. */
public class ProblemsHolder {
    private final InspectionManager manager;
    private final PsiFile file;
    private final boolean onTheFly;
    private final List<ProblemDescriptor> results = new ArrayList<>();

    public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
        this.manager = manager;
        this.file = file;
        this.onTheFly = onTheFly;
    }

    public void registerProblem(ProblemDescriptor problemDescriptor) {
        results.add(problemDescriptor);
    }

    public void registerProblem(PsiElement element, String descriptionTemplate, LocalQuickFix... fixes) {
        registerProblem(element, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
    }

    public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType, LocalQuickFix... fixes) {
        registerProblem(manager.createProblemDescriptor(element, descriptionTemplate, onTheFly, fixes, highlightType));
    }

    public void registerProblem(PsiElement element, TextRange rangeInElement, String message, LocalQuickFix... fixes) {
        registerProblem(element, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, rangeInElement, fixes);
    }

    public void registerProblem(PsiElement element, String message, ProblemHighlightType highlightType, TextRange rangeInElement, LocalQuickFix... fixes) {
        registerProblem(manager.createProblemDescriptor(element, rangeInElement, message, highlightType, onTheFly, fixes));
    }

    /**
     * No quick fixes here; the platform adds those a reference offers as a LocalQuickFixProvider.
     */
    public void registerProblem(PsiReference reference, String descriptionTemplate, ProblemHighlightType highlightType) {
        registerProblem(reference.getElement(), descriptionTemplate, highlightType, reference.getRangeInElement());
    }

    public List<ProblemDescriptor> getResults() {
        return results;
    }

    public InspectionManager getManager() {
        return manager;
    }

    public PsiFile getFile() {
        return file;
    }

    public Project getProject() {
        return manager.getProject();
    }
}
