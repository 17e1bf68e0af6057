// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TextFieldWithAutoCompletionListProvider<T> {
    private final List<T> variants = new ArrayList<>();

    protected TextFieldWithAutoCompletionListProvider(Collection<T> variants) {
        if (variants != null) this.variants.addAll(variants);
    }

    public Collection<T> getItems() {
        return variants;
    }

    public void setItems(Collection<T> variants) {
        this.variants.clear();
        if (variants != null) this.variants.addAll(variants);
    }

    public abstract String getLookupString(T item);

    public Icon getIcon(T item) {
        return null;
    }
}
