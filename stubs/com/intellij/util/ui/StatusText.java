// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;

import java.awt.event.ActionListener;

public class StatusText {
    private String text = "";

    public StatusText setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public StatusText appendSecondaryText(String text, SimpleTextAttributes attributes, ActionListener listener) {
        return this;
    }
}
