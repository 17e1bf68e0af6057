// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

public class CommonShortcuts {
    public static ShortcutSet getDelete() {
        return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
    }
}
