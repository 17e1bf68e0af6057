// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.table;

import com.intellij.util.ui.StatusText;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
    private final StatusText emptyText = new StatusText();

    public JBTable() {
    }

    public JBTable(TableModel model) {
        super(model);
    }

    public StatusText getEmptyText() {
        return emptyText;
    }
}
