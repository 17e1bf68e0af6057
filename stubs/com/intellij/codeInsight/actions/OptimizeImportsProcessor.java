// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** The stand-in has no import optimizers: running it leaves the file as it is. */
public class OptimizeImportsProcessor {
    private final Project project;
    private final PsiFile file;

    public OptimizeImportsProcessor(Project project, PsiFile file) {
        this.project = project;
        this.file = file;
    }

    public void runWithoutProgress() {
    }
}
