// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.project.Project;

public interface LocalQuickFix {
    default String getName() {
        return getFamilyName();
    }

    String getFamilyName();

    void applyFix(Project project, ProblemDescriptor descriptor);

    default boolean startInWriteAction() {
        return true;
    }

    /**
     * Always EMPTY here; the platform previews write fixes via applyFix.
     */
    default IntentionPreviewInfo generatePreview(Project project, ProblemDescriptor previewDescriptor) {
        return IntentionPreviewInfo.EMPTY;
    }
}
