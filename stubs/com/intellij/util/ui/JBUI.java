// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.ui;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import java.awt.Color;

public final class JBUI {
    public static int scale(int i) {
        return i;
    }

    public static final class Borders {
        public static Border empty(int topAndBottom, int leftAndRight) {
            return new EmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
        }
    }

    public static final class CurrentTheme {
        public static final class Link {
            public static final class Foreground {
                public static final Color ENABLED = new Color(0x2470B3);
                public static final Color HOVERED = new Color(0x2470B3);
            }
        }
    }
}
