// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public interface Editor {
    Document getDocument();

    Project getProject();

    CaretModel getCaretModel();

    SelectionModel getSelectionModel();

    JComponent getContentComponent();

    int logicalPositionToOffset(LogicalPosition pos);
}
