// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class IdeBorderFactory {
    public static Border createTitledBorder(String title, boolean indent) {
        return BorderFactory.createTitledBorder(title);
    }
}
