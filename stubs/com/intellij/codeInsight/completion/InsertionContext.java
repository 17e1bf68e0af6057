// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class InsertionContext {
    private final PsiFile file;
    private final Editor editor;
    private final char completionChar;
    private final int startOffset;

    public InsertionContext(PsiFile file, Editor editor, char completionChar, int startOffset) {
        this.file = file;
        this.editor = editor;
        this.completionChar = completionChar;
        this.startOffset = startOffset;
    }

    public PsiFile getFile() {
        return file;
    }

    public Editor getEditor() {
        return editor;
    }

    public Document getDocument() {
        return editor.getDocument();
    }

    public Project getProject() {
        return file.getProject();
    }

    public char getCompletionChar() {
        return completionChar;
    }

    /**
     * Fixed at construction here; the platform reads it from an offset map that follows document
     * edits.
     */
    public int getStartOffset() {
        return startOffset;
    }
}
