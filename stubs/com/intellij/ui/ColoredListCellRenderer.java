// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

public abstract class ColoredListCellRenderer<T> extends SimpleColoredComponent implements ListCellRenderer<T> {
    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        // Unlike the platform renderer, the stub does not take the list's font.
        clear();
        setOpaque(true);
        setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        customizeCellRenderer(list, value, index, selected, hasFocus);
        return this;
    }

    protected abstract void customizeCellRenderer(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);
}
