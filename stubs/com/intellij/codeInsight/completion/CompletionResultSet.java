// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class CompletionResultSet {
    public abstract void addElement(LookupElement element);

    public void addAllElements(Iterable<? extends LookupElement> elements) {
        for (LookupElement element : elements) addElement(element);
    }
}
