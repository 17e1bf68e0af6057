// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.RED, Color.RED);
    public static final JBColor BLUE = new JBColor(Color.BLUE, Color.BLUE);
    public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);

    /**
     * Both constructors drop the dark color, which the platform shows under dark themes.
     */
    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
    }

    public JBColor(int rgb, int darkRgb) {
        super(rgb);
    }

    public static Color border() {
        return new JBColor(0xD1D1D1, 0x393B40);
    }

    public static Color background() {
        return Color.WHITE;
    }
}
