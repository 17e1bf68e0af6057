// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** The stand-in has no refactoring engine: running it changes nothing. */
public class RenameProcessor {
    public RenameProcessor(Project project, PsiElement element, String newName, boolean isSearchInComments, boolean isSearchTextOccurrences) {
    }

    public void run() {
    }
}
