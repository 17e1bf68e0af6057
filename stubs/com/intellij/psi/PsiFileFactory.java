// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

public abstract class PsiFileFactory {
    public static PsiFileFactory getInstance(Project project) {
        return project.getService(PsiFileFactory.class);
    }

    public abstract PsiFile createFileFromText(String name, Language language, CharSequence text);

    public abstract PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp, boolean eventSystemEnabled);
}
