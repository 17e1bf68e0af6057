// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.textCompletion;

import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;

public class TextFieldWithCompletion extends EditorTextField {
    private final TextCompletionProvider provider;

    /**
     * Unlike the platform, the flags are ignored and no completion appears.
     */
    public TextFieldWithCompletion(Project project, TextCompletionProvider provider, String value, boolean oneLineMode, boolean autoPopup, boolean forceAutoPopup) {
        super(value);
        this.provider = provider;
    }

    public TextCompletionProvider getProvider() {
        return provider;
    }
}
