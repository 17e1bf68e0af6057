// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import java.awt.Component;
import java.util.List;

public abstract class ComboBoxCellEditor extends DefaultCellEditor {
    public ComboBoxCellEditor() {
        super(new JComboBox<String>());
    }

    protected abstract List<String> getComboBoxItems();

    protected boolean isComboboxEditable() {
        return false;
    }
}
