// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;

public interface Document {
    String getText();

    default String getText(TextRange range) {
        return range.substring(getText());
    }

    default CharSequence getCharsSequence() {
        return getText();
    }

    default int getTextLength() {
        return getText().length();
    }

    int getLineNumber(int offset);

    int getLineStartOffset(int line);

    int getLineEndOffset(int line);

    /**
     * Insertion and deletion both go through replaceString in this stub, whereas the platform
     * declares them as separate abstract members.
     */
    default void insertString(int offset, CharSequence s) {
        replaceString(offset, offset, s);
    }

    default void deleteString(int startOffset, int endOffset) {
        replaceString(startOffset, endOffset, "");
    }

    void replaceString(int startOffset, int endOffset, CharSequence s);

    void addDocumentListener(DocumentListener listener);
}
