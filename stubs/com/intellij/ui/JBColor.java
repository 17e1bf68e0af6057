// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.RED, Color.RED);

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
    }

    public static Color background() {
        return Color.WHITE;
    }
}
