// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.textCompletion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ValuesCompletionProvider<T> implements TextCompletionProvider {
    private final TextCompletionValueDescriptor<T> descriptor;
    private final List<T> values;

    public ValuesCompletionProvider(TextCompletionValueDescriptor<T> descriptor, Collection<? extends T> values) {
        this.descriptor = descriptor;
        this.values = new ArrayList<>(values);
    }

    public TextCompletionValueDescriptor<T> getDescriptor() {
        return descriptor;
    }

    public List<T> getValues() {
        return values;
    }
}
