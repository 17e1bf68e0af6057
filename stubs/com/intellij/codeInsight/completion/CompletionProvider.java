// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.completion;

import com.intellij.util.ProcessingContext;

public abstract class CompletionProvider<V extends CompletionParameters> {
    protected abstract void addCompletions(V parameters, ProcessingContext context, CompletionResultSet result);
}
