// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.ui;

public interface EditableModel {
    void addRow();

    void removeRow(int index);

    void exchangeRows(int oldIndex, int newIndex);

    boolean canExchangeRows(int oldIndex, int newIndex);
}
