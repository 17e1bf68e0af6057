// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
    private final PsiElement position;
    private final PsiFile originalFile;
    private final CompletionType completionType;
    private final int offset;
    private final Editor editor;

    public CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType completionType, int offset, Editor editor) {
        this.position = position;
        this.originalFile = originalFile;
        this.completionType = completionType;
        this.offset = offset;
        this.editor = editor;
    }

    public PsiElement getPosition() {
        return position;
    }

    /**
     * Gives null when there is no original file, whereas the platform's completion parameters
     * always carry one.
     */
    public PsiElement getOriginalPosition() {
        return originalFile == null ? null : originalFile.findElementAt(offset);
    }

    public PsiFile getOriginalFile() {
        return originalFile;
    }

    public CompletionType getCompletionType() {
        return completionType;
    }

    public int getOffset() {
        return offset;
    }

    public Editor getEditor() {
        return editor;
    }
}
