// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.textCompletion;

import javax.swing.Icon;

public interface TextCompletionValueDescriptor<T> {
    String getLookupString(T item);

    default String getTypeText(T item) {
        return null;
    }

    default Icon getIcon(T item) {
        return null;
    }
}
