// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The text an empty list shows, with a link below it that a click on the empty list follows. */
public class StatusText {
    private String text = "";
    private String secondaryText;
    private ActionListener secondaryListener;

    public StatusText setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public StatusText appendSecondaryText(String text, SimpleTextAttributes attributes, ActionListener listener) {
        secondaryText = text;
        secondaryListener = listener;
        return this;
    }

    public void paint(Graphics g) {
        int line = g.getFontMetrics().getHeight();
        g.drawString(text, 8, line);
        if (secondaryText != null) g.drawString(secondaryText, 8, 2 * line);
    }

    public void click(Component owner) {
        if (secondaryListener != null) secondaryListener.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, secondaryText));
    }
}
