// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface ReaderModeMatcher {
    Boolean matches(Project project, VirtualFile file, Editor editor, ReaderModeProvider.ReaderMode mode);
}
