// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;

import javax.swing.JComponent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupHandler extends MouseAdapter {
    public abstract void invokePopup(java.awt.Component comp, int x, int y);

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
    }

    /** The stand-in host builds no action popup menus: the handler is installed but shows nothing. */
    public static PopupHandler installPopupMenu(JComponent component, ActionGroup group, String place) {
        PopupHandler handler = new PopupHandler() {
            @Override
            public void invokePopup(java.awt.Component comp, int x, int y) {
            }
        };
        component.addMouseListener(handler);
        return handler;
    }
}
