// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.ui.components.JBLabel;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

public abstract class SimpleListCellRenderer<T> extends JBLabel implements ListCellRenderer<T> {
    public static <T> SimpleListCellRenderer<T> create(Customizer<? super T> customizer) {
        return new SimpleListCellRenderer<T>() {
            @Override
            public void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
                customizer.customize(this, value, index);
            }
        };
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        setText(null);
        setIcon(null);
        setOpaque(true);
        setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        customize(list, value, index, selected, hasFocus);
        return this;
    }

    public abstract void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);

    @FunctionalInterface
    public interface Customizer<T> {
        void customize(JBLabel label, T value, int index);
    }
}
