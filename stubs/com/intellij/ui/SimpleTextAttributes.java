// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import java.awt.Color;

public class SimpleTextAttributes {
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.BLUE);
    public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
    public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
    /**
     * Fixed to Color.GRAY in this stub, whereas the platform takes this colour from the theme's
     * inactive text colour.
     */
    public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);

    private final int style;
    private final Color foreground;

    public SimpleTextAttributes(int style, Color foreground) {
        this.style = style;
        this.foreground = foreground;
    }

    public int getStyle() {
        return style;
    }
}
