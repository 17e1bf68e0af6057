// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.util.textCompletion.TextCompletionProvider;

public abstract class TextFieldCompletionProvider implements TextCompletionProvider {
    protected abstract void addCompletionVariants(String text, int offset, String prefix, CompletionResultSet result);
}
