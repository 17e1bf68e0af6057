// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretListener;

public interface CaretModel {
    int getOffset();

    void moveToOffset(int offset);

    void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret);

    LogicalPosition getLogicalPosition();

    Caret getPrimaryCaret();

    Caret getCurrentCaret();

    void addCaretListener(CaretListener listener);

    void removeCaretListener(CaretListener listener);
}
