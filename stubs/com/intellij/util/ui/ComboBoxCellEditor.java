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
        setClickCountToStart(2);
    }

    protected abstract List<String> getComboBoxItems();

    protected boolean isComboboxEditable() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JComboBox<String> comboBox = (JComboBox<String>) getComponent();
        comboBox.setModel(new DefaultComboBoxModel<>(getComboBoxItems().toArray(new String[0])));
        comboBox.setEditable(isComboboxEditable());
        comboBox.setSelectedItem(value);
        return comboBox;
    }
}
