// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import java.awt.Point;

/** Popups are never shown in the stand-in: the user picks nothing. */
public class JBPopupFactory {
    private static final JBPopupFactory INSTANCE = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    public RelativePoint guessBestPopupLocation(JComponent component) {
        return new RelativePoint(component, new Point());
    }

    public ListPopup createListPopup(ListPopupStep<?> step) {
        return point -> { };
    }
}
