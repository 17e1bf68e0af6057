// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

public final class JBUI {
    /**
     * Returns the value unscaled; the platform multiplies it by the IDE scale factor, as it also
     * does for the sizes, insets and empty borders it builds.
     */
    public static int scale(int i) {
        return i;
    }

    public static Dimension size(int width, int height) {
        return new Dimension(width, height);
    }

    public static Insets insets(int all) {
        return insets(all, all, all, all);
    }

    public static Insets insets(int topBottom, int leftRight) {
        return insets(topBottom, leftRight, topBottom, leftRight);
    }

    public static Insets insets(int top, int left, int bottom, int right) {
        return new Insets(top, left, bottom, right);
    }

    public static Insets insetsBottom(int bottom) {
        return insets(0, 0, bottom, 0);
    }

    public static Insets emptyInsets() {
        return insets(0);
    }

    public static final class Fonts {
        public static JBFont label() {
            return JBFont.create(UIUtil.getLabelFont());
        }

        public static JBFont smallFont() {
            return label().deriveFont(label().getSize2D() - 2f);
        }
    }

    public static final class Borders {
        public static JBEmptyBorder empty() {
            return empty(0);
        }

        public static JBEmptyBorder empty(int offsets) {
            return empty(offsets, offsets, offsets, offsets);
        }

        public static JBEmptyBorder empty(int topAndBottom, int leftAndRight) {
            return empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
        }

        public static JBEmptyBorder empty(int top, int left, int bottom, int right) {
            return new JBEmptyBorder(top, left, bottom, right);
        }

        public static JBEmptyBorder emptyTop(int offset) {
            return empty(offset, 0, 0, 0);
        }

        public static JBEmptyBorder emptyLeft(int offset) {
            return empty(0, offset, 0, 0);
        }

        public static JBEmptyBorder emptyBottom(int offset) {
            return empty(0, 0, offset, 0);
        }

        public static JBEmptyBorder emptyRight(int offset) {
            return empty(0, 0, 0, offset);
        }

        public static Border customLine(Color color, int top, int left, int bottom, int right) {
            return new MatteBorder(top, left, bottom, right, color);
        }

        public static Border customLineBottom(Color color) {
            return customLine(color, 0, 0, 1, 0);
        }

        public static Border customLineRight(Color color) {
            return customLine(color, 0, 0, 0, 1);
        }

        public static Border merge(Border source, Border extra, boolean extraIsOutside) {
            if (source == null) return extra;
            if (extra == null) return source;
            return extraIsOutside ? new CompoundBorder(extra, source) : new CompoundBorder(source, extra);
        }

        public static Border compound(Border outside, Border inside) {
            return BorderFactory.createCompoundBorder(outside, inside);
        }
    }

    public static final class CurrentTheme {
        public static final class Label {
            public static Color foreground() {
                return UIUtil.getLabelForeground();
            }

            public static Color disabledForeground() {
                return UIUtil.getLabelDisabledForeground();
            }

            /**
             * These colors are fixed, unlike the platform, which takes them from the current
             * theme.
             */
            public static Color errorForeground() {
                return new Color(0xC7222D);
            }

            public static Color warningForeground() {
                return new Color(0xA36B00);
            }
        }

        public static final class List {
            /**
             * focused is ignored; the platform uses a different selection background when the list
             * lacks focus.
             */
            public static Color background(boolean selected, boolean focused) {
                return selected ? UIUtil.getListSelectionBackground() : UIUtil.getListBackground();
            }
        }

        public static final class Separator {
            public static Color color() {
                return UIManager.getColor("Separator.foreground");
            }
        }

        public static final class ToolWindow {
            public static Color borderColor() {
                return Separator.color();
            }
        }

        public static final class Link {
            public static final class Foreground {
                /**
                 * These colors are fixed too; the platform reads link colors from the theme.
                 */
                public static final Color ENABLED = new Color(0x2470B3);
                public static final Color HOVERED = new Color(0x2470B3);
            }
        }
    }
}
