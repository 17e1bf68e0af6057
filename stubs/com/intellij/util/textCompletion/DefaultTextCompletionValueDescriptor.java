// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.textCompletion;

public abstract class DefaultTextCompletionValueDescriptor<T> implements TextCompletionValueDescriptor<T> {
    @Override
    public abstract String getLookupString(T item);
}
