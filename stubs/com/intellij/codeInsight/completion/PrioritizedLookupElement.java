// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;

import java.util.Set;

public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElement {
    private final T delegate;
    private final double priority;

    private PrioritizedLookupElement(T delegate, double priority) {
        this.delegate = delegate;
        this.priority = priority;
    }

    /**
     * The priority is stored but never read in this stub, whereas in the platform it moves the
     * item up or down in completion sorting.
     */
    public static LookupElement withPriority(LookupElement element, double priority) {
        return new PrioritizedLookupElement<>(element, priority);
    }

    @Override
    public String getLookupString() {
        return delegate.getLookupString();
    }

    @Override
    public Set<String> getAllLookupStrings() {
        return delegate.getAllLookupStrings();
    }

    @Override
    public Object getObject() {
        return delegate.getObject();
    }

    @Override
    public boolean isCaseSensitive() {
        return delegate.isCaseSensitive();
    }

    @Override
    public void handleInsert(InsertionContext context) {
        delegate.handleInsert(context);
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        delegate.renderElement(presentation);
    }
}
