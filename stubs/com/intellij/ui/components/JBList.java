// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

public class JBList<E> extends JList<E> {
    private final StatusText emptyText = new StatusText();

    {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (getModel().getSize() == 0) emptyText.click(JBList.this);
            }
        });
    }

    public JBList() {
    }

    public JBList(ListModel<E> model) {
        super(model);
    }

    /**
     * Swing wraps this array in a read-only model in this stub, whereas the platform's constructor
     * puts the items in a CollectionListModel.
     */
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

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getModel().getSize() == 0) emptyText.paint(g);
    }
}
