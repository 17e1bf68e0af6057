// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.ui;

import javax.swing.Icon;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Font;

public final class UIUtil {
    public static Font getLabelFont() {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 13);
    }

    public static Color getLabelForeground() {
        return UIManager.getColor("Label.foreground");
    }

    public static Color getLabelDisabledForeground() {
        return UIManager.getColor("Label.disabledForeground");
    }

    public static Color getMenuItemDisabledForeground() {
        return UIManager.getColor("MenuItem.disabledForeground");
    }

    public static Color getListBackground() {
        return UIManager.getColor("List.background");
    }

    public static Color getListSelectionBackground() {
        return UIManager.getColor("List.selectionBackground");
    }

    public static Color getTableBackground() {
        return UIManager.getColor("Table.background");
    }

    /**
     * Ignores focused, giving one selection color either way, unlike IntelliJ, which gives a
     * different color for an unfocused table.
     */
    public static Color getTableSelectionBackground(boolean focused) {
        return UIManager.getColor("Table.selectionBackground");
    }

    public static Color getToolTipBackground() {
        return UIManager.getColor("ToolTip.background");
    }

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }
}
