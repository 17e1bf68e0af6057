// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.editor;

public interface SelectionModel {
    int getSelectionStart();

    int getSelectionEnd();

    String getSelectedText();

    void removeSelection();

    default boolean hasSelection() {
        return getSelectionStart() != getSelectionEnd();
    }
}
