// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public class CustomShortcutSet implements ShortcutSet {
    public static final CustomShortcutSet EMPTY = new CustomShortcutSet();
    private final KeyStroke[] keyStrokes;

    /**
     * The keystrokes are stored but, unlike the platform class, cannot be read back, since there
     * is no getShortcuts.
     */
    public CustomShortcutSet(KeyStroke... keyStrokes) {
        this.keyStrokes = keyStrokes;
    }
}
