// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.JLabel;

/** Keeps the appended fragments as the label text; per-fragment attributes are not drawn. */
public class SimpleColoredComponent extends JLabel {
    private final StringBuilder fragments = new StringBuilder();

    public void append(String fragment) {
        append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    public void append(String fragment, SimpleTextAttributes attributes) {
        fragments.append(fragment);
        setText(fragments.toString());
    }

    public void clear() {
        fragments.setLength(0);
        setText("");
        setIcon(null);
    }
}
