// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class AllIcons {
    public static final class General {
        public static final Icon ContextHelp = new ImageIcon();
        public static final Icon OverridingMethod = new ImageIcon();
    }
}
