// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;

public interface PsiSearchHelper {
    static PsiSearchHelper getInstance(Project project) {
        return project.getService(PsiSearchHelper.class);
    }

    boolean processAllFilesWithWord(String word, GlobalSearchScope scope, Processor<? super PsiFile> processor, boolean caseSensitively);

    boolean processAllFilesWithWordInLiterals(String word, GlobalSearchScope scope, Processor<? super PsiFile> processor);
}
