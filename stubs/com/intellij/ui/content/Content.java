// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface Content {
    JComponent getComponent();

    String getDisplayName();

    String getTabName();
}
