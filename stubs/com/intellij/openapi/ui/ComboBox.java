// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox() {
    }

    public ComboBox(E[] items) {
        super(items);
    }

    public ComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    public void setMinimumAndPreferredWidth(int width) {
        setMinimumSize(new java.awt.Dimension(width, getMinimumSize().height));
        setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
    }
}
