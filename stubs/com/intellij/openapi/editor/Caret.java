// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.editor;

public interface Caret {
    int getOffset();

    void moveToOffset(int offset);
}
