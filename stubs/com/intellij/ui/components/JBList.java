// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.util.Collection;

public class JBList<E> extends JList<E> {
    private final StatusText emptyText = new StatusText();

    public JBList() {
    }

    public JBList(ListModel<E> model) {
        super(model);
    }

    @SuppressWarnings("unchecked")
    public JBList(Collection<? extends E> items) {
        super((E[]) items.toArray());
    }

    public static <T> DefaultListModel<T> createDefaultListModel(Collection<? extends T> items) {
        DefaultListModel<T> model = new DefaultListModel<>();
        model.addAll(items);
        return model;
    }

    public StatusText getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }
}
